package messaging

import cache.TimeSpan
import co.brimevio.plus.messaging.UpstreamMessage
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * An upstream message read back from storage; its content is the JSON value stored for it.
 */
class RestoredUpstreamMessage(
    messageType: Int,
    messageId: String,
    time: TimeSpan,
    private val messageData: Any?
) : UpstreamMessage(messageType, messageId, time) {
    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        moshi.adapter(Any::class.java).toJson(writer, messageData)
    }
}
