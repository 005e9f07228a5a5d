package co.brimevio.plus.notification.actions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import app.handler.NotificationEvent
import app.logging.Logs
import app.notification.NotificationController
import app.notification.di.NotificationComponentApi
import app.notification2.NotificationHandler
import co.brimevio.plus.notification.messages.downstream.NotificationButton
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.notification.ui.PopupDialogActivity
import co.brimevio.plus.notification.ui.WebViewActivity
import config.ComponentRegistry

/** Starts [intent] as a new task; a missing target activity is logged instead of thrown. */
private fun Context.launch(intent: Intent) {
    try {
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        Logs.logger.warnCause("Notification", "No activity found for the notification action", e, "Intent" to intent.toString())
    }
}

/** Removes the notification from the status bar. */
class DismissAction : NotificationHandler {
    override fun handle(event: NotificationEvent) {
        NotificationManagerCompat.from(event.context).cancel(NotificationController.notificationId(event.message.messageId))
    }
}

/** Opens the application. */
class AppAction : NotificationHandler {
    override fun handle(event: NotificationEvent) {
        val intent = event.context.packageManager.getLaunchIntentForPackage(event.context.packageName)
        if (intent == null) {
            Logs.logger.warnData("Notification", "The application has no launcher activity to open")
        } else {
            event.context.launch(intent)
        }
    }
}

/** Opens [url] in whatever app handles it. */
class UrlAction(val url: String) : NotificationHandler {
    override fun handle(event: NotificationEvent) = event.context.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/** Starts an implicit intent; [action] defaults to ACTION_VIEW. */
class IntentAction(
    val action: String? = null,
    val uri: String? = null,
    val categories: List<String> = emptyList(),
    val packageName: String? = null
) : NotificationHandler {
    override fun handle(event: NotificationEvent) {
        val intent = Intent(action ?: Intent.ACTION_VIEW)
        uri?.let { intent.data = Uri.parse(it) }
        categories.forEach { intent.addCategory(it) }
        packageName?.let { intent.setPackage(it) }
        event.context.launch(intent)
    }
}

/** Opens the rating page of this application in the CafeBazaar store. */
class CafeBazaarRateAction : NotificationHandler {
    override fun handle(event: NotificationEvent) {
        val intent = Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + event.context.packageName))
            .setPackage("com.farsitel.bazaar")
        event.context.launch(intent)
    }
}

/** Shows a dialog ([PopupDialogActivity]) with its own buttons and their actions. */
class DialogAction(
    val title: String? = null,
    val content: String? = null,
    val iconUrl: String? = null,
    val buttons: List<NotificationButton> = emptyList()
) : NotificationHandler {
    override fun handle(event: NotificationEvent) {
        val intent = Intent(event.context, PopupDialogActivity::class.java)
            .putExtra(PopupDialogActivity.EXTRA_ACTION, event.moshi.adapter(NotificationHandler::class.java).toJson(this))
            .putExtra(PopupDialogActivity.EXTRA_MESSAGE, event.moshi.adapter(NotificationMessage::class.java).toJson(event.message))
        event.context.launch(intent)
    }
}

/** Downloads and offers to install the application [packageName] from [downloadUrl]. */
class DownloadAppAction(
    val downloadUrl: String,
    val packageName: String,
    val title: String? = null
) : NotificationHandler {
    override fun handle(event: NotificationEvent) {
        val component = ComponentRegistry.instance.getComponent(NotificationComponentApi::class.java)
        if (component == null) {
            Logs.logger.warnData("Notification", "Notification component is not available, cannot download the app",
                "Package Name" to packageName)
            return
        }
        component.createNotificationAppInstaller().downloadApp(event.message.messageId, downloadUrl, packageName, title)
    }
}

/** Opens [url] inside the SDK's [WebViewActivity]. */
class WebViewAction(val url: String) : NotificationHandler {
    override fun handle(event: NotificationEvent) =
        event.context.launch(WebViewActivity.intent(event.context, url, event.message.messageId))
}

/** Starts the download of an application and opens [webViewUrl] meanwhile. */
class DownloadAndWebViewAction(
    val downloadUrl: String,
    val packageName: String,
    val webViewUrl: String,
    val title: String? = null
) : NotificationHandler {
    override fun handle(event: NotificationEvent) {
        DownloadAppAction(downloadUrl, packageName, title).handle(event)
        WebViewAction(webViewUrl).handle(event)
    }
}

/** Opens the activity [activityClassName] of this application with [extras]. */
class UserActivityAction(
    val activityClassName: String,
    val extras: Map<String, String> = emptyMap()
) : NotificationHandler {
    override fun handle(event: NotificationEvent) {
        val intent = Intent().setClassName(event.context.packageName, activityClassName)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        event.context.launch(intent)
    }
}

/** Stands for an action type this SDK version does not know: it opens the application. */
class FallbackAction : NotificationHandler {
    override fun handle(event: NotificationEvent) {
        Logs.logger.warnData("Notification", "Unknown notification action type, opening the application instead",
            "Message Id" to event.message.messageId)
        AppAction().handle(event)
    }
}
