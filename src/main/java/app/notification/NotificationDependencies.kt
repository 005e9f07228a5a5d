package app.notification

import android.content.Context
import co.brimevio.plus.utils.FileDownloader
import config.JsonSerializer
import config.SdkConfig

/**
 * Holds the services that notification handling needs, all fixed at construction.
 */
class NotificationDependencies(
    /** The context */
    @JvmField val context: Context,

    /** The notification settings */
    @JvmField val notificationSettings: NotificationSettings,

    /** A handler used to report errors */
    @JvmField val errorHandler: NotificationErrorHandler,

    /** The file downloader service */
    @JvmField val fileDownloader: FileDownloader,

    /** The config instance */
    @JvmField val brimevioConfig: SdkConfig,

    @JvmField val moshi: JsonSerializer
)
