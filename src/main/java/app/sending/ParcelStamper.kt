package app.sending

import app.internal.BrimevioMoshi
import app.messagestore.MessageBatch

/**
 * Stamps upstream parcels; the stamp and the parcel's messages are measured with [moshi].
 */
class ParcelStamper(val moshi: BrimevioMoshi)

/**
 * A parcel together with the [stamp] that goes out with it.
 */
class StampedParcel(val parcel: MessageBatch, val stamp: Map<*, *>)
