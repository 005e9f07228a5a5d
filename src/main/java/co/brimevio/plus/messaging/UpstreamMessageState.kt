package co.brimevio.plus.messaging

import cache.TimeSpan
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.util.concurrent.TimeUnit

/**
 * Where an upstream message is on its way to the server. Times are epoch milliseconds.
 */
sealed class UpstreamMessageState {
    /** Queued and not yet sent. */
    class Created(val parcelId: String?) : UpstreamMessageState()

    class Stored(val time: TimeSpan) : UpstreamMessageState()

    /** Handed to [courier] in parcel [parcelId] at [time]. */
    class InFlight(val time: TimeSpan, val courier: String, val parcelId: String) : UpstreamMessageState()

    /** Delivered by [courier] in parcel [parcelId]. */
    class Sent(val parcelId: String, val courier: String) : UpstreamMessageState()

    /** Sending parcel [parcelId] with [courier] failed; the next send records the attempt. */
    class Failed(val courier: String, val parcelId: String) : UpstreamMessageState()

    /** To be sent again, with the messages of the same [parcelId] kept together. */
    class Retry(val parcelId: String?) : UpstreamMessageState()

    /**
     * Writes a state as a JSON object whose "type" names the variant.
     */
    class Adapter {
        @ToJson
        fun toJson(writer: JsonWriter, state: UpstreamMessageState) {
            writer.beginObject()
            when (state) {
                is Created -> writer.name("type").value("created").name("parcel_id").value(state.parcelId)
                is Stored -> writer.name("type").value("stored").name("time").value(state.time.toMillis())
                is InFlight -> writer.name("type").value("in_flight").name("time").value(state.time.toMillis())
                    .name("courier").value(state.courier).name("parcel_id").value(state.parcelId)
                is Sent -> writer.name("type").value("sent").name("parcel_id").value(state.parcelId)
                    .name("courier").value(state.courier)
                is Failed -> writer.name("type").value("failed").name("courier").value(state.courier)
                    .name("parcel_id").value(state.parcelId)
                is Retry -> writer.name("type").value("retry").name("parcel_id").value(state.parcelId)
            }
            writer.endObject()
        }

        @FromJson
        fun fromJson(reader: JsonReader): UpstreamMessageState {
            val json = reader.readJsonValue() as? Map<*, *>
                ?: throw JsonDataException("Upstream message state is not an object at ${reader.path}")
            fun string(key: String) = json[key] as? String
                ?: throw JsonDataException("Missing '$key' in upstream message state")
            fun time() = TimeSpan((json["time"] as? Number ?: throw JsonDataException(
                "Missing 'time' in upstream message state")).toLong(), TimeUnit.MILLISECONDS)
            return when (val type = string("type")) {
                "created" -> Created(json["parcel_id"] as? String)
                "stored" -> Stored(time())
                "in_flight" -> InFlight(time(), string("courier"), string("parcel_id"))
                "sent" -> Sent(string("parcel_id"), string("courier"))
                "failed" -> Failed(string("courier"), string("parcel_id"))
                "retry" -> Retry(json["parcel_id"] as? String)
                else -> throw JsonDataException("Unknown upstream message state '$type'")
            }
        }
    }
}
