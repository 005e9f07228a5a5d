package co.brimevio.plus.fcm

import co.brimevio.plus.messaging.ParcelTooBigException

/**
 * FCM refused an upstream parcel for its size (SendException.ERROR_SIZE).
 */
class FcmParcelTooBigException(message: String, cause: Throwable?) : ParcelTooBigException(message, cause)
