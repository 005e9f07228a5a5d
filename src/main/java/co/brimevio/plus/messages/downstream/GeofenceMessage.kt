package co.brimevio.plus.messages.downstream

import cache.TimeSpan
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
