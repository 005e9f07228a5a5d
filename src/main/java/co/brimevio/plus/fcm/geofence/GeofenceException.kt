package co.brimevio.plus.fcm.geofence

/**
 * Raised when a geofence can't be added, removed or handled.
 */
class GeofenceException(message: String, cause: Throwable? = null) : Exception(message, cause)
