package app.messagestore

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException
import messaging.RawDownstreamMessage

/**
 * A downstream parcel. In JSON it is an object with "message_id" and one key "t<type>" per message
 * type, holding a message object or an array of them (either may also come as JSON text, as push
 * data values are strings). A message without its own "message_id" gets the parcel's.
 */
class MessageParcel(val messageId: String, val messages: List<RawDownstreamMessage>) {

    class Adapter(moshi: Moshi) : JsonAdapter<MessageParcel>() {
        private val anyAdapter = moshi.adapter(Any::class.java)
        private val typeKey = Regex("t(\\d+)")

        override fun fromJson(reader: JsonReader): MessageParcel? {
            if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
            val json = reader.readJsonValue() as? Map<*, *>
                ?: throw JsonDataException("Parcel is not an object at ${reader.path}")
            val messageId = json["message_id"]?.toString()
                ?: throw JsonDataException("Parcel has no message_id")
            val messages = json.entries.flatMap { (key, value) ->
                val type = typeKey.matchEntire(key.toString())?.groupValues?.get(1)?.toInt()
                    ?: return@flatMap emptyList<RawDownstreamMessage>()
                // A malformed JSON text is a data error (fromJsonValue would turn an IOException into an AssertionError).
                val content = if (value is String) try {
                    anyAdapter.fromJson(value)
                } catch (e: IOException) {
                    throw JsonDataException("Message $key of parcel $messageId is not valid JSON", e)
                } else value
                (content as? List<*> ?: listOf(content)).map { item ->
                    val data = (item as? Map<*, *>)?.toMutableMap()
                        ?: throw JsonDataException("Message $key of parcel $messageId is not an object")
                    if (!data.containsKey("message_id")) data["message_id"] = messageId
                    RawDownstreamMessage(type, data)
                }
            }
            return MessageParcel(messageId, messages)
        }

        override fun toJson(writer: JsonWriter, value: MessageParcel?) {
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            writer.name("message_id").value(value.messageId)
            value.messages.groupBy { it.messageType }.forEach { (type, messages) ->
                writer.name("t$type").beginArray()
                messages.forEach { anyAdapter.toJson(writer, it.data) }
                writer.endArray()
            }
            writer.endObject()
        }
    }
}
