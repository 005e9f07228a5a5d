/*
 * Stores a PersistedUpstreamMessageWrapper as a JSON object and reads it back. toJson writes each
 * field under a short key, turns TimeSpan values into millisecond numbers, and delegates priority,
 * state and the message data to adapters from Moshi. fromJson first reads the whole object into
 * plain maps, then picks fields out of it. Type, id, priority, data, state and time must be
 * present, or a JsonDataException is thrown.
 */
package co.brimevio.plus.messaging

import app.messagestore.SendPriority
import cache.TimeSpan
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit

/**
 * Reads and writes [PersistedUpstreamMessageWrapper]. Times are written as milliseconds.
 */
class PersistedUpstreamMessageWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<PersistedUpstreamMessageWrapper>() {
    private val priorityAdapter = moshi.adapter(SendPriority::class.java)
    private val stateAdapter = moshi.adapter(UpstreamMessageState::class.java)
    private val anyAdapter = moshi.adapter(Any::class.java)

    override fun toJson(writer: JsonWriter, value: PersistedUpstreamMessageWrapper?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("type").value(value.messageType)
        writer.name("id").value(value.messageId)
        writer.name("priority")
        priorityAdapter.toJson(writer, value.send)
        writer.name("data")
        anyAdapter.toJson(writer, value.messageData)
        writer.name("requires_registration").value(value.requiresRegistration)
        writer.name("size").value(value.size)
        writer.name("group").value(value.parcelGroupKey)
        // lastAttempted is written under "timeout" and may be null; fromJson reads it back as a
        // nullable TimeSpan.
        writer.name("timeout").value(value.lastAttempted?.toMillis())
        writer.name("state")
        stateAdapter.toJson(writer, value.state)
        writer.name("time").value(value.timestamp.toMillis())
        writer.name("attempts").beginObject()
        // attempts becomes a nested object with one count per courier key.
        value.attempts.forEach { (courier, count) -> writer.name(courier).value(count) }
        writer.endObject()
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): PersistedUpstreamMessageWrapper? {
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        // Reading into a JSON value turns numbers into Double, which is why the fields below go
        // through Number and toInt or toLong.
        val json = reader.readJsonValue() as? Map<*, *>
            ?: throw JsonDataException("Persisted upstream message is not an object at ${reader.path}")
        fun required(key: String) = json[key] ?: throw JsonDataException("Missing '$key' in persisted upstream message")
        // Any number becomes a millisecond TimeSpan, so 1500.0 gives 1500 ms, and a non-number
        // gives null.
        fun millis(value: Any?) = (value as? Number)?.let { TimeSpan(it.toLong(), TimeUnit.MILLISECONDS) }
        // Absent or mistyped optional keys fall back to defaults: requires_registration to true,
        // size to 0, group and timeout to null, attempts to an empty map, and a non-numeric
        // attempt count to 0.
        return PersistedUpstreamMessageWrapper(
            (required("type") as? Number ?: throw JsonDataException("Invalid message type")).toInt(),
            required("id").toString(),
            priorityAdapter.fromJsonValue(required("priority"))
                ?: throw JsonDataException("Invalid send priority"),
            required("data"),
            json["requires_registration"] as? Boolean ?: true,
            (json["size"] as? Number)?.toInt() ?: 0,
            json["group"] as? String,
            millis(json["timeout"]),
            stateAdapter.fromJsonValue(required("state")) ?: throw JsonDataException("Invalid message state"),
            millis(required("time")) ?: throw JsonDataException("Invalid message time"),
            (json["attempts"] as? Map<*, *>)?.entries
                ?.associate { (courier, count) -> courier.toString() to ((count as? Number)?.toInt() ?: 0) }
                ?: emptyMap()
        )
    }
}
