/*
 * Provides a NotificationController from ten javax.inject providers, one per constructor
 * parameter. Each get() asks every provider for its value and casts it to that parameter's type.
 */
package app.notification

import android.content.Context
import app.internal.BrimevioMoshi
import app.tasks.TaskScheduler
import co.brimevio.plus.BrimevioLifecycle
import javax.inject.Provider
import utils.PersistentStorage

/**
 * Builds a new [NotificationController] on every get(), from its providers' values.
 */
class NotificationControllerFactory(
    private val context: Provider<*>,
    private val dependencies: Provider<*>,
    private val reporter: Provider<*>,
    private val interactionStore: Provider<*>,
    private val taskScheduler: Provider<*>,
    private val moshi: Provider<*>,
    private val settings: Provider<*>,
    private val notificationStorage: Provider<*>,
    private val lifecycle: Provider<*>,
    private val storage: Provider<*>
) : Provider<NotificationController> {
    /**
     * The providers carry no type, so a provider that gives the wrong kind of value fails here
     * with a ClassCastException, not when the factory is built. Nothing is cached: each get()
     * builds another controller, and each controller has its own NotificationBuilder and
     * ScheduledNotificationManager.
     */
    override fun get() = NotificationController(
        context.get() as Context,
        dependencies.get() as NotificationDependencies,
        reporter.get() as NotificationReporter,
        interactionStore.get() as NotificationInteractionStore,
        taskScheduler.get() as TaskScheduler,
        moshi.get() as BrimevioMoshi,
        settings.get() as NotificationSettings,
        notificationStorage.get() as NotificationStorage,
        lifecycle.get() as BrimevioLifecycle,
        storage.get() as PersistentStorage
    )
}
