package geofencing

import app.internal.BrimevioMoshi
import app.logging.Logs
import app.messagestore.GeofenceLocator
import app.messagestore.MessagingHub
import cache.TimeSpan
import co.brimevio.plus.messages.downstream.GeofenceMessage
import storage.PersistedMap
import utils.PersistentStorage

/**
 * Keeps the geofences the SDK was asked to watch, with the trigger count and last trigger time of
 * each, in [storage], so that a transition Play services delivers to a later process finds them;
 * and registers or unregisters them through [geofenceLocator]. [hub] receives the
 * content of a triggered geofence.
 */
class GeofenceManager(
    private val geofenceLocator: GeofenceLocator,
    val hub: MessagingHub,
    storage: PersistentStorage,
    moshi: BrimevioMoshi
) {
    val geofences: PersistedMap<GeofenceMessage> = storage.createStoredMap(
        "geofences", GeofenceMessage::class.java, moshi.adapter(GeofenceMessage::class.java), null)
    val triggerCounts: PersistedMap<Int> = storage.createStoredMap(
        "geofence_trigger_counts", Int::class.javaObjectType, moshi.adapter(Int::class.javaObjectType), null)
    val lastTriggerTimes: PersistedMap<TimeSpan> = storage.createStoredMap(
        "geofence_trigger_times", TimeSpan::class.java, moshi.adapter(TimeSpan::class.java), null)

    /**
     * An update replaces the stored message and starts counting triggers anew. A geofence the
     * locator does not register (no Play services or permission, already expired) is forgotten.
     */
    fun addOrUpdateGeofence(message: GeofenceMessage) {
        geofences[message.id] = message
        triggerCounts.remove(message.id)
        lastTriggerTimes.remove(message.id)
        geofenceLocator.registerGeofence(message).subscribe({ registered ->
            if (registered) {
                Logs.logger.infoData("Geofence", "Geofence registered", "Id" to message.id)
            } else {
                forget(message.id)
            }
        }, { error ->
            forget(message.id)
            Logs.logger.errorCause("Geofence", "Registering geofence failed", error, "Id" to message.id)
        })
    }

    fun removeGeofence(id: String) {
        forget(id)
        geofenceLocator.removeGeofence(id).subscribe({ removed ->
            if (!removed) Logs.logger.warnData("Geofence", "Geofence could not be unregistered", "Id" to id)
        }, { error ->
            Logs.logger.errorCause("Geofence", "Removing geofence failed", error, "Id" to id)
        })
    }

    private fun forget(id: String) {
        geofences.remove(id)
        triggerCounts.remove(id)
        lastTriggerTimes.remove(id)
    }
}
