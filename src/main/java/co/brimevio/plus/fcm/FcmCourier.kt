package co.brimevio.plus.fcm

import app.messagestore.MessageBatch
import app.messagestore.MessagingHub
import app.messagestore.UpstreamMessageSink
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import fcmcourier.ParcelFailedEvent
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Sends upstream parcels as FCM upstream messages. A send completes when FCM acknowledges the
 * parcel and fails when FCM reports a send error for it.
 */
class FcmCourier(
    val postOffice: MessagingHub,
    val sender: FcmSender,
    private val parcelAdapter: JsonAdapter<MessageBatch>,
    moshi: Moshi
) : UpstreamMessageSink {
    private val anyAdapter = moshi.adapter(Any::class.java)

    override val deliveryId = "fcm"

    /**
     * After this many failed sends of a message it is dropped.
     */
    override val maxAttempts = 5

    /**
     * Listens for the parcel's answer from FCM before handing the parcel over.
     */
    override fun sendMessage(wrapper: MessageBatch): Completable = Completable.create { emitter ->
        val outcome = Observable.merge<Any>(
            sender.parcelAckRelay.filter { it.parcelId == wrapper.parcelId },
            sender.failures.filter { it.parcelId == wrapper.parcelId }
        ).firstOrError().subscribe({ event ->
            if (event is ParcelFailedEvent) emitter.onError(event.cause) else emitter.onComplete()
        }, emitter::onError)
        emitter.setDisposable(outcome)
        sender.send(wrapper.parcelId, toData(wrapper))
    }

    /**
     * Push data values are strings: the parcel's arrays go as JSON text.
     */
    private fun toData(parcel: MessageBatch): Map<String, String> {
        val json = parcelAdapter.toJsonValue(parcel) as Map<*, *>
        return json.entries.associate { (key, value) ->
            key.toString() to (value as? String ?: anyAdapter.toJson(value))
        }
    }
}
