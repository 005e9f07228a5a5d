/*
 * An upstream message of type 12 that carries a tag map, written as {"tags": {...}} through a
 * private map adapter; reading a map with no "tags" object yields an empty tag map instead of
 * failing.
 */
package co.brimevio.plus.messages.upstream

import app.messagestore.JsonMessageBase
import co.brimevio.plus.utils.moshi.MapJsonAdapter

/**
 * Subscribes this device to [tags] (tag name to value).
 */
class TagSubscriptionMessage(val tags: Map<String, Any>) :
    JsonMessageBase<TagSubscriptionMessage>(TYPE, { TagsAdapter }) {

    private object TagsAdapter : MapJsonAdapter<TagSubscriptionMessage>() {
        override fun toMap(value: TagSubscriptionMessage): Map<String, Any?> = mapOf("tags" to value.tags)

        @Suppress("UNCHECKED_CAST")
        override fun fromMap(map: Map<String, Any?>) =
            TagSubscriptionMessage(map["tags"] as? Map<String, Any> ?: emptyMap())
    }

    companion object {
        const val TYPE = 12
    }
}
