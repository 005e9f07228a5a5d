/*
 * Opens or downloads the app that a notification offers. downloadApp first checks whether the
 * package is installed and opens it if so. Otherwise it checks the download id stored for that
 * package and returns if that download is still pending, running or paused. If not, it queues a
 * new request, stores the new id and reports APP_DOWNLOAD upstream.
 */
package co.brimevio.plus.notification

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import app.internal.BrimevioConfig
import app.logging.Logs
import app.messagestore.SendPriority
import app.notification.NotificationInteractionStore
import cache.AppDetailsCollector
import co.brimevio.plus.notification.messages.upstream.NotificationActionMessage
import utils.PersistentStorage

/**
 * Gets applications offered by notifications: an installed one is opened, any other is
 * downloaded by the system's download manager, whose completion notification installs it. A
 * download already under way for the same package is not started again.
 */
class NotificationAppInstaller(
    private val context: Context,
    private val interactionStore: NotificationInteractionStore,
    private val appConfig: BrimevioConfig,
    private val appDetails: AppDetailsCollector,
    private val storage: PersistentStorage
) {
    fun downloadApp(messageId: String, downloadUrl: String, packageName: String, title: String?) {
        // When the app is installed but has no launch intent, nothing happens and nothing is
        // reported.
        if (appDetails.getApplicationDetail(packageName) != null) {
            context.packageManager.getLaunchIntentForPackage(packageName)
                ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            return
        }
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The delegate reads and writes persistent storage under one key per package, so each
        // package tracks only its latest download id.
        var lastDownload by storage.StoredString("notification_app_download_$packageName", "")
        // A stored value that is not a number gives null, which counts as no download under way.
        if (isUnderWay(manager, lastDownload.toLongOrNull())) return
        val request = DownloadManager.Request(Uri.parse(downloadUrl))
            .setTitle(title ?: packageName)
            .setMimeType(APK_MIME_TYPE)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "$packageName.apk")
        // The flag defaults to false, so any network type is allowed unless the config turns this
        // on.
        if (appConfig.getBoolean("notif_app_download_wifi_only", false)) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
        }
        val downloadId = manager.enqueue(request)
        // Storing the id lets the next call for this package see this download and skip queuing
        // another one.
        lastDownload = downloadId.toString()
        // The download is reported with no button id and no time since publish.
        interactionStore.postOffice.send(
            NotificationActionMessage(messageId, NotificationActionMessage.APP_DOWNLOAD, null, null), SendPriority.SOON)
        Logs.logger.infoData("Notification", "Downloading application offered by notification",
            "Message Id" to messageId, "Package Name" to packageName, "Download Id" to downloadId)
    }

    private fun isUnderWay(manager: DownloadManager, downloadId: Long?): Boolean {
        if (downloadId == null) return false
        // A null cursor, or no row because the download was removed, means nothing is under way.
        // Then a new download is queued.
        manager.query(DownloadManager.Query().setFilterById(downloadId))?.use { cursor ->
            if (!cursor.moveToFirst()) return false
            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            // Successful and failed downloads are not under way, so asking again after either one
            // starts a fresh download.
            return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING ||
                status == DownloadManager.STATUS_PAUSED
        }
        return false
    }

    private companion object {
        const val APK_MIME_TYPE = "application/vnd.android.package-archive"
    }
}
