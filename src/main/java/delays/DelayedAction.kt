package delays

import app.notification.DelayFilter
import app.notification.ScheduledNotificationManager
import app.utils.rx.subscribeSafely
import io.reactivex.functions.Action

/**
 * Goes through the notifications stored by the filter's ScheduledNotificationManager. Kind 2
 * shows those whose time has passed, if the filter lets them through, and drops them from
 * storage; any other kind schedules those still to come again.
 */
class DelayedAction(private val filter: DelayFilter, private val kind: Int) : Action {
    override fun run() {
        val manager = filter.owner as ScheduledNotificationManager
        for (message in manager.storage.scheduledNotifications.values) {
            val due = manager.isDue(message)
            if (kind == 2 && due) {
                if (filter.test(message)) manager.publish(message)
                manager.storage.removeNotification(message)
            } else if (kind != 2 && !due) {
                manager.scheduleNotification(message).subscribeSafely(arrayOf("Notification"))
            }
        }
    }
}
