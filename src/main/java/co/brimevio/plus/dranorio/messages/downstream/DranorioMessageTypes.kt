package co.brimevio.plus.dranorio.messages.downstream

/** Downstream message types of the location and data-collection module. */
object DranorioMessageTypes {
    /** Downstream: a geofence to add or update ([co.brimevio.plus.messages.downstream.GeofenceMessage]) */
    const val GEOFENCE = 40
    /** Downstream: a geofence to remove ([RemoveGeofenceMessage]) */
    const val REMOVE_GEOFENCE = 41
    /** Downstream: collections to schedule ([ScheduleCollectionMessage]) */
    const val SCHEDULE_COLLECTION = 42
}
