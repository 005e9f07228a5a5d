package co.brimevio.plus.notification

import co.brimevio.plus.utils.moshi.MapJsonAdapter
import co.brimevio.plus.utils.moshi.long
import co.brimevio.plus.utils.moshi.requireString

/**
 * What is kept of a shown notification until the user acts on it: its message id and when it
 * was published.
 */
class InteractionStats(val messageId: String, val publishTime: Long) {
    class Adapter : MapJsonAdapter<InteractionStats>() {
        override fun fromMap(map: Map<String, Any?>) =
            InteractionStats(map.requireString("message_id"), map.long("publish_time") ?: 0L)

        override fun toMap(value: InteractionStats): Map<String, Any?> =
            mapOf("message_id" to value.messageId, "publish_time" to value.publishTime)
    }
}

/** A problem with the record of a user's interaction with a notification. */
class NotificationInteractionException(message: String, cause: Throwable?) : Exception(message, cause)
