/*
 * Converts a button to and from a map keyed btn_id, btn_content, btn_icon and btn_action, passing
 * the action through the NotificationHandler adapter.
 */
package co.brimevio.plus.notification.messages.downstream

import app.notification2.NotificationHandler
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import co.brimevio.plus.utils.moshi.string
import com.squareup.moshi.Moshi

/**
 * Reads and writes [NotificationButton] under its wire names.
 */
class NotificationButtonJsonAdapter(moshi: Moshi) : MapJsonAdapter<NotificationButton>() {
    private val actionAdapter = moshi.adapter(NotificationHandler::class.java)

    override fun fromMap(map: Map<String, Any?>) = NotificationButton(
        a = map.string("btn_id"),
        text = map.string("btn_content"),
        icon = map.string("btn_icon"),
        action = map["btn_action"]?.let { actionAdapter.fromJsonValue(it) }
    )

    /**
     * Null entries are dropped, so an absent button field is left out of the JSON instead of being
     * written as null.
     */
    override fun toMap(value: NotificationButton): Map<String, Any?> = mapOf(
        "btn_id" to value.a,
        "btn_content" to value.text,
        "btn_icon" to value.icon,
        "btn_action" to value.action?.let { actionAdapter.toJsonValue(it) }
    ).filterValues { it != null }
}
