/*
 * Handles the intents that notification clicks and dismissals send to this service. Each start
 * injects the fields from the notification component, handles one intent and stops the service. A
 * click rebuilds the message from the JSON that clickIntent stored in the intent. It then picks
 * the action of the notification or of the clicked button, runs it, and reports the click to the
 * interaction store. A dismissal reports only the message id that dismissIntent stored.
 */
package co.brimevio.plus.notification

import actions.ActionRunner
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import app.internal.BrimevioMoshi
import app.logging.Logs
import app.notification.NotificationController
import app.notification.NotificationInteractionStore
import app.notification.di.NotificationComponentApi
import app.utils.rx.subscribeSafely
import co.brimevio.plus.notification.actions.AppAction
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.notification.messages.upstream.NotificationActionMessage
import config.ComponentRegistry

/**
 * Receives the clicks on notifications and their buttons, and their dismissals: a click runs the
 * action of the notification or button (opening the app when there is none), and both are
 * reported upstream.
 */
class NotificationActionService : Service() {
    /**
     * These four fields are filled by injectNotificationActionService in onStartCommand, so
     * reading them before that call throws UninitializedPropertyAccessException.
     */
    lateinit var moshi: BrimevioMoshi
    lateinit var context: Context
    lateinit var actionRunner: ActionRunner
    lateinit var interactionStore: NotificationInteractionStore

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val component = ComponentRegistry.instance.getComponent(NotificationComponentApi::class.java)
        // Without an intent or a component nothing is handled; the command is only logged and the
        // service still stops below.
        if (intent == null || component == null) {
            Logs.logger.warnData("Notification", "Notification action received before the SDK was set up")
        } else {
            // Injection comes before the branch because both the click and the dismissal read the
            // injected fields.
            component.injectNotificationActionService(this)
            when (intent.action) {
                ACTION_CLICK -> onClick(intent)
                // A dismissal without a message id is ignored and not reported.
                ACTION_DISMISS -> intent.getStringExtra(EXTRA_MESSAGE_ID)?.let {
                    interactionStore.onNotificationAction(it, NotificationActionMessage.DISMISSED, null)
                }
            }
        }
        // stopSelf(startId) stops the service only if no later start has arrived since, and
        // START_NOT_STICKY keeps the system from restarting it with a null intent.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    private fun onClick(intent: Intent) {
        // Without the message extra, or when the adapter yields null, no action runs and nothing
        // is reported.
        val message = intent.getStringExtra(EXTRA_MESSAGE)
            ?.let { moshi.adapter(NotificationMessage::class.java).fromJson(it) } ?: return
        val buttonId = intent.getStringExtra(EXTRA_BUTTON_ID)
        // A button matches by its id, or by "Button#" and its position when the id is null; for
        // example buttonId "Button#1" matches a second button with no id. When no button matches,
        // the action is null and AppAction runs.
        val action = if (buttonId == null) message.action else
            message.buttons.withIndex().firstOrNull { (index, button) -> (button.a ?: "Button#$index") == buttonId }?.value?.action
        actionRunner.run(action ?: AppAction(), message, buttonId).subscribeSafely(arrayOf("Notification"))
        // A button click does not close the notification by itself.
        if (buttonId != null && !message.y) {
            NotificationManagerCompat.from(context).cancel(NotificationController.notificationId(message.messageId))
        }
        // The click is reported even when no button matched the given id.
        interactionStore.onNotificationAction(message.messageId, NotificationActionMessage.CLICKED, buttonId)
    }

    companion object {
        const val ACTION_CLICK = "co.brimevio.plus.notification.CLICK"
        const val ACTION_DISMISS = "co.brimevio.plus.notification.DISMISS"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_MESSAGE_ID = "message_id"
        const val EXTRA_BUTTON_ID = "button_id"

        /** A click on [message]'s notification, or on its button [buttonId] when given. */
        fun clickIntent(context: Context, moshi: BrimevioMoshi, message: NotificationMessage, buttonId: String?): Intent =
            Intent(context, NotificationActionService::class.java)
                .setAction(ACTION_CLICK)
                .putExtra(EXTRA_MESSAGE, moshi.adapter(NotificationMessage::class.java).toJson(message))
                .putExtra(EXTRA_BUTTON_ID, buttonId)

        /**
         * Only the id is carried, because handling a dismissal needs nothing else from the
         * message.
         */
        fun dismissIntent(context: Context, message: NotificationMessage): Intent =
            Intent(context, NotificationActionService::class.java)
                .setAction(ACTION_DISMISS)
                .putExtra(EXTRA_MESSAGE_ID, message.messageId)
    }
}
