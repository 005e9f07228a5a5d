/*
 * Decides whether pending messages can fill a parcel. For each SendOptions, apply streams pending
 * entries, keeps those test allows, and sums each messageLimit into a fresh StatusPair through
 * accept. It returns true once the sum reaches the configured maximum parcel size: with a maximum
 * of 10 and limits 4 and 6, the sum is 10 and the result is true.
 */
package app.messagestore

import app.support.SupportUtils
import io.reactivex.Single
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class SendCountCollector(private val owner: MessagingHub) :
    Function<MessagingHub.SendOptions, Single<Boolean>>,
    BiConsumer<StatusPair, UpstreamMessageEntry>,
    Predicate<UpstreamMessageEntry> {

    override fun apply(so: MessagingHub.SendOptions): Single<Boolean> {
        val maxParcelSize = SupportUtils.getUpstreamMaxParcelSize(owner.brimevioConfig)
        return owner.messageStore.observePendingMessages()
            .filter(this)
            .collect(DefaultStateFactory, SendCountCollector(owner))
            .map { it.count >= maxParcelSize }
    }

    override fun accept(pending: StatusPair, p: UpstreamMessageEntry) {
        // Entries that need registration count only after the lifecycle has started, which is the
        // same rule as test.
        if (!p.isRegistered || owner.lifecycleStarted) {
            if (p.sendPriority == SendPriority.BUFFER) pending.flag = true
            pending.count += p.messageLimit
        }
    }

    override fun test(it: UpstreamMessageEntry): Boolean {
        return owner.lifecycleStarted || !it.isRegistered
    }
}
