package app.messaging

import io.reactivex.functions.Function
import messaging.ParcelSender

/**
 * Turns a failed parcel send into its [ParcelSender.SendResult], so the send's Single succeeds
 * with the failure instead of erroring.
 */
object SendFailureMapper {
    @JvmField
    val instance = Function<Throwable, ParcelSender.SendResult> { ParcelSender.SendResult.Failure(it) }
}
