/*
 * Extends BaseComponent with six getters that hand out the geofence remover, scheduler, courier,
 * message handler and the FcmServices and FcmGeofenceProvider instances.
 */
package app.fcm

import co.brimevio.plus.fcm.FcmCourier
import component.BaseComponent
import push.fcm.FcmGeofenceProvider
import push.fcm.FcmServices
import messaging.MessageHandler
import app.tasks.TaskScheduler
import app.geofence.GeofenceRemover

interface FcmComponent : BaseComponent {
    fun getGeofenceRemover(): GeofenceRemover
    fun getMessageStore(): FcmServices
    fun getMessageHandler(): MessageHandler
    fun getTracker(): FcmGeofenceProvider
    fun getScheduler(): TaskScheduler
    fun getCourier(): FcmCourier
}
