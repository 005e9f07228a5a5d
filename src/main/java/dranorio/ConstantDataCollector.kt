package dranorio

import app.messagestore.PendingUpstreamMessage
import app.messagestore.SendPriority
import cache.TimeSpan
import co.brimevio.plus.dranorio.CollectorSettings
import co.brimevio.plus.dranorio.messages.upstream.ConstantDataMessage
import co.brimevio.plus.messaging.UpstreamMessage
import collection.Collectable
import config.ComponentRegistry
import core.CoreComponent
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import utils.PersistentStorage

/**
 * IndexedProvider id 1, the app's collectable: collects the constant data of this device and app
 * once a day and sends it only when it differs from the last copy sent, which [storage] keeps.
 */
class ConstantDataCollector(val storage: PersistentStorage) : Collectable(
    "constant_data",
    CollectorSettings(TimeSpan(1, TimeUnit.DAYS), TimeSpan(1, TimeUnit.HOURS), SendPriority.LATE, 3),
    false
) {
    /** The JSON of the last copy sent; empty before the first. */
    private var lastSent: String by storage.StoredString("constant_data", "")

    override fun collect(): Observable<PendingUpstreamMessage> {
        val core = ComponentRegistry.instance.getComponent(CoreComponent::class.java)!!
        val message = ConstantDataMessage(core.appDetailsCollector().getApplicationDetail())
        val copy = core.moshi().adapter(UpstreamMessage::class.java).toJson(message)
        if (copy == lastSent) return Observable.empty()
        lastSent = copy
        return Observable.just(message)
    }
}
