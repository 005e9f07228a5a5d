package co.brimevio.plus.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.handlers.MiscEventHandler
import app.notification.di.NotificationComponentApi
import config.ComponentRegistry

/**
 * After the device boots, hands the notifications stored for a later time to their handler
 * ([MiscEventHandler] case 2): future ones are scheduled again, due ones are shown. The SDK's
 * start-up has run by then, as the app's process starts for this receiver.
 */
class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val component = ComponentRegistry.instance.getComponent(NotificationComponentApi::class.java) ?: return
        MiscEventHandler(component.getNotificationController().scheduledNotificationManager, 2).invoke(true)
    }
}
