/*
 * Lists what the notification module hands out: member-injection entry points, factories for the
 * app installer and the notification builder, and accessors for shared objects such as the Moshi
 * wrapper, the lifecycle, the scheduled-notification storage and the controller.
 */
package app.notification.di

import app.internal.BrimevioMoshi
import app.notification.NotificationBuilder
import app.notification.NotificationController
import app.notification.NotificationEventReporter
import app.notification.NotificationMessageListener
import app.notification.NotificationStorage
import co.brimevio.plus.BrimevioLifecycle
import co.brimevio.plus.notification.NotificationActionService
import co.brimevio.plus.notification.NotificationAppInstaller
import co.brimevio.plus.notification.tasks.NotificationBuildTask
import co.brimevio.plus.notification.ui.PopupDialogActivity
import co.brimevio.plus.notification.ui.WebViewActivity

/**
 * What the notification module offers; [NotificationComponent] implements it. Code outside
 * dependency injection finds it in config.ComponentRegistry under this interface.
 */
interface NotificationComponentApi {
    /**
     * Member injection fills the dependencies of an instance created outside the component. The
     * three inject methods below work the same way, so each of these objects must be injected
     * before it uses its fields.
     */
    fun injectNotificationBuildTask(task: NotificationBuildTask)
    fun injectPopupDialogActivity(activity: PopupDialogActivity)
    fun injectWebViewActivity(activity: WebViewActivity)
    fun injectNotificationActionService(service: NotificationActionService)
    fun getMoshi(): BrimevioMoshi
    fun createNotificationAppInstaller(): NotificationAppInstaller
    fun createNotificationBuilder(): NotificationBuilder
    fun provideMessageListener(): NotificationMessageListener
    fun getStatusReporter(): NotificationEventReporter
    fun getLifecycle(): BrimevioLifecycle
    fun getNotificationStorage(): NotificationStorage
    fun getNotificationController(): NotificationController
}
