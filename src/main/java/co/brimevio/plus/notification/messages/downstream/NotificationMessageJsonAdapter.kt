/*
 * Converts a notification message to and from a flat map under its wire names. Nested actions and
 * buttons go through the Moshi adapters looked up when the adapter is built. Reading fills in
 * defaults for missing numbers and flags, and writing drops null entries.
 */
package co.brimevio.plus.notification.messages.downstream

import app.notification2.NotificationHandler
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import co.brimevio.plus.utils.moshi.bool
import co.brimevio.plus.utils.moshi.int
import co.brimevio.plus.utils.moshi.long
import co.brimevio.plus.utils.moshi.requireString
import co.brimevio.plus.utils.moshi.string
import com.squareup.moshi.Moshi
import java.util.Date

/**
 * Reads and writes [NotificationMessage] under its wire names. The action goes through the
 * [NotificationHandler] adapter (picked by "action_type"); a missing button list reads as empty.
 */
class NotificationMessageJsonAdapter(moshi: Moshi) : MapJsonAdapter<NotificationMessage>() {
    private val actionAdapter = moshi.adapter(NotificationHandler::class.java)
    private val buttonAdapter = moshi.adapter(NotificationButton::class.java)

    /**
     * Only message_id is read with requireString; every other key may be absent. Missing led_on,
     * led_off and priority become 0 and a missing ongoing becomes false, while badge_count stays
     * null. A "buttons" value that is not a list reads as empty, and buttons the adapter returns
     * as null are dropped. scheduled_time is epoch milliseconds wrapped in a Date.
     */
    override fun fromMap(map: Map<String, Any?>) = NotificationMessage(
        messageId = map.requireString("message_id"),
        t = map.string("title"),
        content = map.string("content"),
        bigTitle = map.string("big_title"),
        bigContent = map.string("big_content"),
        summary = map.string("summary"),
        imageUrl = map.string("image_url"),
        backgroundImageUrl = map.string("bg_url"),
        i = map.string("icon"),
        j = map.string("small_icon_url"),
        h = map.string("large_icon_url"),
        A = map.string("notif_channel_id"),
        p = map.string("led_color"),
        q = map.int("led_on") ?: 0,
        r = map.int("led_off") ?: 0,
        soundUrl = map.string("sound_url"),
        I = map.int("badge_count"),
        n = map.int("priority") ?: 0,
        y = map.bool("ongoing") ?: false,
        action = map["action"]?.let { actionAdapter.fromJsonValue(it) },
        buttons = (map["buttons"] as? List<*>)?.mapNotNull { buttonAdapter.fromJsonValue(it) } ?: emptyList(),
        scheduledTime = map.long("scheduled_time")?.let { Date(it) }
    )

    /**
     * LED times, priority and ongoing are never null, so they are always written. buttons is
     * always written too, so an empty list becomes []. scheduledTime goes back out as epoch
     * milliseconds, matching fromMap.
     */
    override fun toMap(value: NotificationMessage): Map<String, Any?> = mapOf(
        "message_id" to value.messageId,
        "title" to value.t,
        "content" to value.content,
        "big_title" to value.bigTitle,
        "big_content" to value.bigContent,
        "summary" to value.summary,
        "image_url" to value.imageUrl,
        "bg_url" to value.backgroundImageUrl,
        "icon" to value.i,
        "small_icon_url" to value.j,
        "large_icon_url" to value.h,
        "notif_channel_id" to value.A,
        "led_color" to value.p,
        "led_on" to value.q,
        "led_off" to value.r,
        "sound_url" to value.soundUrl,
        "badge_count" to value.I,
        "priority" to value.n,
        "ongoing" to value.y,
        "action" to value.action?.let { actionAdapter.toJsonValue(it) },
        "buttons" to value.buttons.map { buttonAdapter.toJsonValue(it) },
        "scheduled_time" to value.scheduledTime?.time
    ).filterValues { it != null }
}
