package co.brimevio.plus.messages.downstream

import cache.TimeSpan
import co.brimevio.plus.utils.Millis
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import co.brimevio.plus.utils.moshi.bool
import co.brimevio.plus.utils.moshi.int
import co.brimevio.plus.utils.moshi.long
import co.brimevio.plus.utils.moshi.requireString
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.util.Date

/**
 * Asks for a circular geofence around [lat]/[long]. When it triggers, [content] is handled as a
 * downstream parcel.
 *
 * [trigger] is 1 for enter and 2 for exit. [rateLimit] is the least time between two handled
 * triggers and [triggerLimit] the most triggers handled before the geofence is removed.
 */
class GeofenceMessage(
    val id: String,
    val lat: Double,
    val long: Double,
    val radius: Float,
    val expirationDate: Date? = null,
    val trigger: Int = 1,
    val dwellTime: TimeSpan? = null,
    val responsiveness: TimeSpan? = null,
    val triggerOnInit: Boolean? = null,
    val rateLimit: TimeSpan? = null,
    val triggerLimit: Int? = null,
    val content: Map<String, Any>
) {
    override fun toString(): String = "GeofenceMessage(id=$id, lat=$lat, long=$long, radius=$radius, trigger=$trigger)"
}

/**
 * Reads and writes [GeofenceMessage]. The dwell time, responsiveness and rate limit are whole
 * milliseconds, the expiration date a time in milliseconds, and "content" the parcel handled on a
 * trigger.
 */
class GeofenceMessageJsonAdapter(moshi: Moshi) : MapJsonAdapter<GeofenceMessage>() {
    private val millisAdapter: JsonAdapter<TimeSpan> = moshi.adapter(TimeSpan::class.java, Millis::class.java)

    private fun Map<String, Any?>.requireDouble(key: String): Double = when (val v = this[key]) {
        is Number -> v.toDouble()
        is String -> v.toDoubleOrNull()
        else -> null
    } ?: throw JsonDataException("Required value '$key' missing")

    private fun Map<String, Any?>.millis(key: String): TimeSpan? = this[key]?.let { millisAdapter.fromJsonValue(it) }

    @Suppress("UNCHECKED_CAST")
    override fun fromMap(map: Map<String, Any?>) = GeofenceMessage(
        id = map.requireString("id"),
        lat = map.requireDouble("lat"),
        long = map.requireDouble("long"),
        radius = map.requireDouble("radius").toFloat(),
        expirationDate = map.long("expiration_date")?.let { Date(it) },
        trigger = map.int("trigger") ?: 1,
        dwellTime = map.millis("dwell_time"),
        responsiveness = map.millis("responsiveness"),
        triggerOnInit = map.bool("trigger_on_init"),
        rateLimit = map.millis("rate_limit"),
        triggerLimit = map.int("trigger_limit"),
        content = map["content"] as? Map<String, Any> ?: throw JsonDataException("Required value 'content' missing")
    )

    override fun toMap(value: GeofenceMessage): Map<String, Any?> = linkedMapOf(
        "id" to value.id,
        "lat" to value.lat,
        "long" to value.long,
        "radius" to value.radius,
        "expiration_date" to value.expirationDate?.time,
        "trigger" to value.trigger,
        "dwell_time" to value.dwellTime?.let { millisAdapter.toJsonValue(it) },
        "responsiveness" to value.responsiveness?.let { millisAdapter.toJsonValue(it) },
        "trigger_on_init" to value.triggerOnInit,
        "rate_limit" to value.rateLimit?.let { millisAdapter.toJsonValue(it) },
        "trigger_limit" to value.triggerLimit,
        "content" to value.content
    ).filterValues { it != null }
}
