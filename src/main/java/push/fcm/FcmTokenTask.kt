/*
 * Callable task whose payload type depends on kind. Kind 0 casts the payload to FcmServices and
 * starts a token sync whose errors are handled by subscribeSafely. Any other kind casts the
 * payload to TimestampStore and stores the current time in it.
 */
package push.fcm

import app.logging.Logs
import app.notification.TimestampStore
import app.utils.rx.subscribeSafely

class FcmTokenTask(val payload: Any, val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                Logs.logger.traceData("FCM", "FCM token update event received")
                (payload as FcmServices).fcmTokenStore.syncToken().subscribeSafely(arrayOf("FCM"), onComplete = null)
            }
            else -> {
                val store = payload as TimestampStore
                store.lastTimestamp = System.currentTimeMillis()
            }
        }

    }

}
