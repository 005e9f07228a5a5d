package co.brimevio.plus.internal

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import androidx.startup.Initializer
import androidx.work.WorkManagerInitializer
import analytics.CollectionController
import analytics.goal.GoalChecker
import analytics.goal.GoalHandlers
import analytics.goal.GoalStore
import analytics.session.EventCommandContext
import analytics.session.ListenerRegistry
import analytics.session.SessionStorage
import analytics.session.TestCommandHandler
import app.core.CrossProcessLock
import app.di.SessionFlowManager
import app.di.SessionIdProvider
import app.fcm.FcmComponent
import app.geofence.GeofenceRemover
import app.location.LocationTracker
import app.logging.Logs
import app.notification.di.NotificationComponent
import app.notification.di.NotificationComponentApi
import app.support.SupportUtils
import co.brimevio.plus.fcm.FcmCourier
import co.brimevio.plus.fcm.FcmSender
import co.brimevio.plus.fcm.FcmServicesComponent
import com.google.android.gms.location.LocationServices
import config.ComponentRegistry
import core.CommandHandler
import core.CoreComponent
import dranorio.ConstantDataCollector
import geofencing.GeofenceManager
import javax.inject.Provider
import push.fcm.FcmConfig
import push.fcm.FcmGeofenceProvider
import push.fcm.FcmMessageCodec
import push.fcm.FcmServiceManager
import push.fcm.FcmServices
import push.fcm.FcmTokenStore

/**
 * Starts the SDK when the app's process starts, run by androidx.startup's InitializationProvider
 * once WorkManager is initialised: builds the core services and the notification, session, goal,
 * collection, geofence and FCM components once, registers them in the ComponentRegistry, adds the
 * FCM courier when Firebase can run (else upstream messages stay queued), schedules the location
 * requests when the config gives them an interval, hands the other
 * downstream messages to their handlers (DownstreamHandlers), feeds the session flow from the
 * activity lifecycle, and finally marks the SDK started.
 */
class BrimevioInitializer : Initializer<CoreComponent> {

    override fun create(context: Context): CoreComponent {
        val app = context.applicationContext
        val registry = ComponentRegistry.instance
        val core = CoreServices(app)
        registry.register(CoreComponent::class.java, core)

        val notifications = NotificationComponent(core)
        registry.register(NotificationComponentApi::class.java, notifications)
        notifications.provideMessageListener().listen()

        val storage = core.storage()
        val sessionFlow = SessionFlowManager(
            core.taskScheduler(), core.messagingHub(), storage, core.brimevioLifecycle(), core.appConfig(),
            SessionStorage(storage), SessionIdProvider(storage), core.appDetailsCollector(), storage
        )
        registry.register(SessionFlowManager::class.java, sessionFlow)
        (app as Application).registerActivityLifecycleCallbacks(SessionTracker(sessionFlow))
        registry.register(
            GoalHandlers::class.java,
            GoalHandlers(GoalStore(app, core.moshi()), GoalChecker(sessionFlow.sessionIdProvider, core.messagingHub()))
        )

        registry.register(EventCommandContext::class.java, EventCommandContext(core.messagingHub(), ListenerRegistry()))
        registry.register(CommandHandler::class.java, TestCommandHandler())

        registry.register(
            CollectionController::class.java,
            CollectionController(core.taskScheduler(), core.messagingHub(), core.appConfig(), listOf(ConstantDataCollector(storage)))
        )

        startFcm(app, core)
        SupportUtils.scheduleLocationRequests()
        DownstreamHandlers.subscribe(core, registry)
        core.brimevioLifecycle().start()
        return core
    }

    override fun dependencies() = listOf(WorkManagerInitializer::class.java)

    private fun startFcm(context: Context, core: CoreComponent) {
        val registry = ComponentRegistry.instance
        val hub = core.messagingHub()
        val fcmServiceManager = FcmServiceManager(context, FcmConfig(CrossProcessLock(context, MANIFEST_KIND)))
        val geofenceIntent = CrossProcessLock(null, Provider { context }, GEOFENCE_INTENT_KIND).get() as PendingIntent
        val remover = GeofenceRemover(context, geofenceIntent)
        val tracker = FcmGeofenceProvider(
            LocationTracker(context, LocationServices.getFusedLocationProviderClient(context)), remover
        )
        registry.register(GeofenceManager::class.java, GeofenceManager(tracker, hub, core.storage(), core.moshi()))

        val courier = FcmCourier(hub, FcmSender(fcmServiceManager), hub.parcelSender.parcelAdapter, core.moshi().moshi)
        val services = FcmServices(
            FcmTokenStore(fcmServiceManager, core.storage()),
            FcmMessageCodec(hub, core.moshi(), fcmServiceManager)
        )
        registry.register(
            FcmComponent::class.java,
            FcmServicesComponent(remover, services, tracker, core.taskScheduler(), courier)
        )

        try {
            fcmServiceManager.firebaseMessaging
            hub.parcelSender.couriers.add(courier)
        } catch (e: Exception) {
            Logs.logger.warnCause("FCM", "Firebase can't run, upstream messages stay queued", e)
        }
    }

    private companion object {
        /** Any kind but 16 reads the manifest meta-data; no other instance uses 12. */
        const val MANIFEST_KIND = 12

        /** The kind whose get() gives the geofence transitions' PendingIntent. */
        const val GEOFENCE_INTENT_KIND = 2
    }
}
