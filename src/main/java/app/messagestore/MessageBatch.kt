package app.messagestore

import co.brimevio.plus.messaging.UpstreamMessage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * An upstream parcel: the entries sent together under [parcelId].
 */
class MessageBatch(val parcelId: String, val entries: List<UpstreamMessageEntry>) {
    val messages: List<UpstreamMessage>
        get() = entries.map { it.message }

    /**
     * Writes the parcel in the shape of a downstream parcel: "message_id" and one array "t<type>"
     * per message type. Upstream parcels are only ever written.
     */
    class Adapter(moshi: Moshi) : JsonAdapter<MessageBatch>() {
        private val messageAdapter = UpstreamMessage.Adapter(moshi)

        override fun toJson(writer: JsonWriter, value: MessageBatch?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            writer.name("message_id").value(value.parcelId)
            value.messages.groupBy { it.messageType }.forEach { (type, messages) ->
                writer.name("t$type").beginArray()
                messages.forEach { messageAdapter.toJson(writer, it) }
                writer.endArray()
            }
            writer.endObject()
        }

        override fun fromJson(reader: JsonReader): MessageBatch? =
            throw JsonDataException("Upstream parcels are not read from JSON, at ${reader.path}")
    }
}
