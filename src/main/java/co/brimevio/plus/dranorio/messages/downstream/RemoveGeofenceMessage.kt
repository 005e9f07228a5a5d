package co.brimevio.plus.dranorio.messages.downstream

import co.brimevio.plus.utils.moshi.MapJsonAdapter
import co.brimevio.plus.utils.moshi.requireString

/**
 * Asks for the geofence with [geofenceId] to be removed.
 */
class RemoveGeofenceMessage(val geofenceId: String)

/** Reads and writes [RemoveGeofenceMessage]; the id is under "geofence_id". */
class RemoveGeofenceMessageJsonAdapter : MapJsonAdapter<RemoveGeofenceMessage>() {
    override fun fromMap(map: Map<String, Any?>) = RemoveGeofenceMessage(map.requireString("geofence_id"))

    override fun toMap(value: RemoveGeofenceMessage): Map<String, Any?> = mapOf("geofence_id" to value.geofenceId)
}
