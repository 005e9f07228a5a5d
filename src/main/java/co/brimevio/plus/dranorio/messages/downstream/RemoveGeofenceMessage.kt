package co.brimevio.plus.dranorio.messages.downstream

/**
 * Asks for the geofence with [geofenceId] to be removed.
 */
class RemoveGeofenceMessage(val geofenceId: String)
