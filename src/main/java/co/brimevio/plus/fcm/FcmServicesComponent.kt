package co.brimevio.plus.fcm

import app.fcm.FcmComponent
import app.geofence.GeofenceRemover
import app.tasks.TaskScheduler
import messaging.MessageHandler
import push.fcm.FcmGeofenceProvider
import push.fcm.FcmServices

/**
 * The FCM component: the services FcmService, the geofence receiver and the location task look up
 * in the ComponentRegistry, built once at SDK start-up.
 */
class FcmServicesComponent(
    private val geofenceRemover: GeofenceRemover,
    private val services: FcmServices,
    private val tracker: FcmGeofenceProvider,
    private val scheduler: TaskScheduler,
    private val courier: FcmCourier
) : FcmComponent {
    override fun getGeofenceRemover() = geofenceRemover
    override fun getMessageStore() = services
    /** The hub, which takes the downstream parcels FCM delivers. */
    override fun getMessageHandler(): MessageHandler = courier.postOffice
    override fun getTracker() = tracker
    override fun getScheduler() = scheduler
    override fun getCourier() = courier
}
