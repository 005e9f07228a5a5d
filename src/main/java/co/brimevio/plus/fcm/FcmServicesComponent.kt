package co.brimevio.plus.fcm

import app.fcm.FcmComponent
import app.geofence.GeofenceRemover
import app.tasks.TaskScheduler
import messaging2.MessageHandler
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
    /**
     * MessageHandler is a marker type with no members; downstream FCM messages are handled by
     * FcmService through the courier's postOffice.
     */
    private val messageHandler = object : MessageHandler {}

    override fun getGeofenceRemover() = geofenceRemover
    override fun getMessageStore() = services
    override fun getMessageHandler(): MessageHandler = messageHandler
    override fun getTracker() = tracker
    override fun getScheduler() = scheduler
    override fun getCourier() = courier
}
