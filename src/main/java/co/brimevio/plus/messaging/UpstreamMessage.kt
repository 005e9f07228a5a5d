package co.brimevio.plus.messaging

import cache.TimeSpan
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit

/**
 * A message sent from the device to the server. [time] is when the message was made, in epoch
 * milliseconds, so [age] grows while the message waits to be sent.
 */
abstract class UpstreamMessage(
    val messageType: Int,
    val messageId: String,
    val time: TimeSpan = TimeSpan(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
) {
    val age: TimeSpan
        get() = TimeSpan(System.currentTimeMillis(), TimeUnit.MILLISECONDS) - time

    /**
     * Writes the message's content as one JSON value.
     */
    abstract fun toJson(moshi: Moshi, writer: JsonWriter)

    /**
     * Writes any upstream message through its own [toJson]. Upstream messages are only ever
     * written; a persisted one comes back through [PersistedUpstreamMessageWrapper].
     */
    class Adapter(private val moshi: Moshi) : JsonAdapter<UpstreamMessage>() {
        override fun toJson(writer: JsonWriter, value: UpstreamMessage?) {
            if (value == null) writer.nullValue() else value.toJson(moshi, writer)
        }

        override fun fromJson(reader: JsonReader): UpstreamMessage? =
            throw JsonDataException("Upstream messages are not read from JSON, at ${reader.path}")
    }
}
