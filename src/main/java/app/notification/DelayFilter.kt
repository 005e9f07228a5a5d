/*
 * Serves both as a mapper and as a check over DelayPreferences. invoke ignores its Boolean and
 * returns a Completable that runs a DelayedAction, variant 2 for kind 0 and 3 otherwise.
 */
package app.notification

import app.support.SupportUtils
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import io.reactivex.Completable
import delays.DelayedAction
import functions.Check
import functions.Mapper

class DelayFilter(val owner: DelayPreferences, val kind: Int) : Mapper<Boolean, Any>, Check<NotificationMessage> {

    override fun invoke(value: Boolean): Any {
        return when (kind) {
            0 -> Completable.fromAction(DelayedAction(this, 2))
            else -> Completable.fromAction(DelayedAction(this, 3))
        }
    }

    override fun test(delayedMessage: NotificationMessage): Boolean {
        // -1 means nothing has been shown yet. Otherwise at least one day's timeout must have
        // passed since the last display.
        return owner.lastDisplayedTimestamp == -1L ||
            System.currentTimeMillis() - owner.lastDisplayedTimestamp >= SupportUtils.daysToTimeout(1L).toMillis()
    }
}
