package pushserver

import app.messagestore.MessageBatch
import app.messagestore.UpstreamMessageSink
import com.squareup.moshi.JsonAdapter
import io.reactivex.Completable
import java.util.Collections

/**
 * STAND-IN for the push server, which cannot run here: a courier that "delivers" each upstream
 * parcel by keeping its JSON in [received], where the server would have got it. Register it with
 * `ParcelSender.couriers` in place of a real courier (FCM) to run the upstream-send job locally.
 */
class PushServerStandIn(private val parcelAdapter: JsonAdapter<MessageBatch>) : UpstreamMessageSink {
    val received: MutableList<String> = Collections.synchronizedList(mutableListOf())

    override val deliveryId = "push-server-stand-in"

    override val maxAttempts = 5

    override fun sendMessage(wrapper: MessageBatch): Completable = Completable.fromAction {
        received.add(parcelAdapter.toJson(wrapper))
    }
}
