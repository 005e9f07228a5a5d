package app.notification

import android.app.Notification
import androidx.core.app.NotificationCompat
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.utils.FileDownloader
import io.reactivex.Single
import org.talrinor.bn.arq.R

/**
 * Builds the notification of a message: its builder steps ([BuilderStep] 0), the final build
 * (1) and the custom sound (2), in a [NotificationPipeline] of its own.
 */
class NotificationBuilder(
    private val controller: NotificationController,
    private val fileDownloader: FileDownloader,
    private val settings: NotificationSettings
) {
    @Suppress("UNCHECKED_CAST")
    fun build(message: NotificationMessage): Single<Notification> {
        val dependencies = controller.dependencies
        dependencies.errorHandler.startAttempt(message)
        val pipeline = NotificationPipeline(message, dependencies.context, settings, dependencies.errorHandler,
            fileDownloader, dependencies.brimevioConfig, dependencies.moshi)
        // A small icon of 0 (the message's icon and the fallbacks are missing, and the app declares
        // no icon) would make NotificationManager reject the notification: the SDK's icon is used.
        val builder = object : NotificationCompat.Builder(dependencies.context, DEFAULT_CHANNEL_ID) {
            override fun setSmallIcon(icon: Int): NotificationCompat.Builder =
                super.setSmallIcon(if (icon != 0) icon else R.drawable.brimevio_ic_notifications)
        }
        return Single.just<Any>(builder)
            .flatMap { BuilderStep(pipeline, 0)(it) as Single<Any> }
            .flatMap { BuilderStep(pipeline, 1)(it) as Single<Any> }
            .flatMap { BuilderStep(pipeline, 2)(it) as Single<Any> }
            .map { it as Notification }
    }

    private companion object {
        /** The channel the CHANNEL_ID step sets up when the message names none */
        const val DEFAULT_CHANNEL_ID = "__brimevio_notif_channel_id"
    }
}
