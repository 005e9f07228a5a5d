package co.brimevio.plus.messaging

/**
 * A courier refused a parcel for its size; the parcel's messages may be sent in smaller parcels.
 */
open class ParcelTooBigException(message: String, cause: Throwable?) : ParcelSendException(message, cause)
