package fcmcourier

/**
 * FCM reported that the upstream parcel [parcelId] could not be sent.
 */
class ParcelFailedEvent(val parcelId: String, val cause: Exception)
