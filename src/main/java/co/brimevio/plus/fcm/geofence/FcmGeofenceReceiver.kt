package co.brimevio.plus.fcm.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.handlers.MultiEventHandler
import app.logging.Logs
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import config.ComponentRegistry
import geofencing.GeofenceManager

/**
 * Receives the geofence transitions Play services delivers to the SDK's geofence PendingIntent and
 * hands each triggered geofence to the geofence trigger handler (MultiEventHandler case 2), which
 * applies its rate and trigger limits and handles its content. Needs the GeofenceManager to be
 * registered in ComponentRegistry.
 */
class FcmGeofenceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val event = GeofencingEvent.fromIntent(intent) ?: return
        if (event.hasError()) {
            Logs.logger.warnData("Geofence", "Geofence event has an error",
                "Error" to GeofenceStatusCodes.getStatusCodeString(event.errorCode))
            return
        }
        val manager = ComponentRegistry.instance.getComponent(GeofenceManager::class.java)
        if (manager == null) {
            Logs.logger.warnData("Geofence", "Geofence triggered but the geofence manager is not available")
            return
        }
        event.triggeringGeofences?.forEach { MultiEventHandler(manager, 2).invoke(it.requestId) }
    }
}
