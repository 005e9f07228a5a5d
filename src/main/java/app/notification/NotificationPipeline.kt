package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.internal.BrimevioConfig
import app.internal.BrimevioMoshi
import co.brimevio.plus.notification.NotificationActionService
import co.brimevio.plus.notification.actions.FallbackAction
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.utils.FileDownloader
import io.reactivex.Single
import utilities.BrimevioUtils
import java.util.concurrent.TimeUnit

/**
 * Builds the notification of one [message]: [BuilderStep] runs the steps, each through
 * [runStep], and the step bodies (in [NotificationBuilderStep] and below) fill the builder.
 */
class NotificationPipeline(
    val message: NotificationMessage,
    val context: Context,
    val notificationSettings: NotificationSettings,
    val errorHandler: NotificationErrorHandler,
    val imageLoader: FileDownloader,
    val config: BrimevioConfig,
    val moshi: BrimevioMoshi
) {
    /** Steps left out of this build because they failed too often in earlier attempts */
    val skippedSteps = mutableListOf<NotificationField>()

    /**
     * Runs [task] as the [step] of this build, bounded by the step's configured timeout; a failure
     * is counted for the step. A step that has failed too often is not run: [fallback] runs in its
     * place and null is returned.
     */
    fun <T> runStep(step: NotificationField, task: Single<T>, fallback: (() -> Unit)?): Single<T>? {
        if (errorHandler.shouldCollect(message.messageId, step)) {
            skippedSteps.add(step)
            fallback?.invoke()
            return null
        }
        val timeout = BrimevioUtils.getNotificationBuildStepTimeout(config, step)
        return task.timeout(timeout.toMillis(), TimeUnit.MILLISECONDS)
            .doOnError { errorHandler.onStepFailed(message, step, it) }
    }

    /**
     * Creates the channel [id] unless it exists (API 26+). A silent channel has no sound of its
     * own, for notifications whose custom sound the SDK plays; a non-zero [ledColor] lights the
     * LED in that colour.
     */
    fun createNotificationChannel(id: String, name: String, silent: Boolean, ledColor: Int?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(id) != null) return
        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
        if (silent) channel.setSound(null, null)
        if (ledColor != null && ledColor != 0) {
            channel.enableLights(true)
            channel.lightColor = ledColor
        }
        manager.createNotificationChannel(channel)
    }

    /** A click on the notification goes to [NotificationActionService], which runs the action. */
    fun computeActionContent(builder: NotificationCompat.Builder) {
        if (message.action is FallbackAction) errorHandler.report(message, ErrorCode.BAD_ACTION)
        builder.setContentIntent(servicePendingIntent(NotificationActionService.clickIntent(context, moshi, message, null), null))
    }

    /** Dismissing the notification is told to [NotificationActionService]. */
    fun computeDismissAction(builder: NotificationCompat.Builder) {
        builder.setDeleteIntent(servicePendingIntent(NotificationActionService.dismissIntent(context, message), DISMISS))
    }

    /**
     * Draws the background picture behind the title and content of the collapsed notification,
     * with the "brimevio_notif_bg" layout of the application's resources.
     */
    fun processBackgroundImage(builder: NotificationCompat.Builder) {
        val url = message.backgroundImageUrl
        if (url.isNullOrBlank()) return
        val resources = context.resources
        val layout = resources.getIdentifier("brimevio_notif_bg", "layout", context.packageName)
        check(layout != 0) { "Layout brimevio_notif_bg is missing, cannot show the background image" }
        val views = RemoteViews(context.packageName, layout)
        views.setImageViewBitmap(resources.getIdentifier("brimevio_notif_bg_image", "id", context.packageName),
            imageLoader.loadBitmap(url))
        views.setTextViewText(resources.getIdentifier("brimevio_notif_bg_title", "id", context.packageName), message.t)
        views.setTextViewText(resources.getIdentifier("brimevio_notif_bg_content", "id", context.packageName), message.content)
        builder.setCustomContentView(views)
    }

    fun processContents(builder: NotificationCompat.Builder) {
        builder.setContentTitle(message.t)
        builder.setContentText(message.content)
        if (!message.summary.isNullOrBlank()) builder.setSubText(message.summary)
    }

    /** The long text of the expanded notification, unless it shows a picture (see [processNotificationIcon]). */
    fun processBigContent(builder: NotificationCompat.Builder) {
        if (message.bigContent.isNullOrBlank() || !message.imageUrl.isNullOrBlank()) return
        builder.setStyle(NotificationCompat.BigTextStyle()
            .setBigContentTitle(message.bigTitle ?: message.t)
            .bigText(message.bigContent)
            .setSummaryText(message.summary))
    }

    /** The picture of the expanded notification. */
    fun processNotificationIcon(builder: NotificationCompat.Builder) {
        val url = message.imageUrl
        if (url.isNullOrBlank()) return
        builder.setStyle(NotificationCompat.BigPictureStyle()
            .bigPicture(imageLoader.loadBitmap(url))
            .setBigContentTitle(message.bigTitle ?: message.t)
            .setSummaryText(message.bigContent ?: message.content))
    }

    /**
     * One action per button, each clicking through [NotificationActionService] with the button id.
     * A named icon that does not exist is reported and the button is shown without an icon.
     */
    fun processButtons(builder: NotificationCompat.Builder) {
        message.buttons.forEachIndexed { index, button ->
            var icon = 0
            if (!button.icon.isNullOrBlank()) {
                icon = context.resources.getIdentifier(button.icon, "drawable", context.packageName)
                if (icon == 0) errorHandler.report(message, ErrorCode.BUTTON_ICON_NOT_EXIST)
            }
            if (button.action is FallbackAction) errorHandler.report(message, ErrorCode.BAD_BUTTON_ACTION)
            val buttonId = button.a ?: "Button#$index"
            val intent = NotificationActionService.clickIntent(context, moshi, message, buttonId)
            builder.addAction(icon, button.text, servicePendingIntent(intent, buttonId))
        }
    }

    /** Request codes differ per message and per button, so the intents do not replace each other. */
    private fun servicePendingIntent(intent: android.content.Intent, part: String?): PendingIntent {
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        return PendingIntent.getService(context, (message.messageId + (part ?: "")).hashCode(), intent, flags)
    }

    private companion object {
        const val DISMISS = "#dismiss"
    }
}
