/*
 * Turns a raw downstream message's data into a typed value, with the adapter that the given
 * function picks from the Moshi instance.
 */
package app.messagestore

import app.internal.BrimevioMoshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import messaging.RawDownstreamMessage

/**
 * Parses the downstream messages of [messageType] with the adapter [adapterProvider] gives.
 */
open class MessageParser<T>(
    val messageType: Int,
    private val adapterProvider: (Moshi) -> JsonAdapter<T>
) {
    /**
     * The adapter is fetched on every call, and a null result becomes a JsonDataException rather
     * than being returned.
     */
    fun parseMessage(moshi: BrimevioMoshi, message: RawDownstreamMessage): T =
        adapterProvider(moshi.moshi).fromJsonValue(message.data)
            ?: throw JsonDataException("Message t$messageType has no content")
}
