package co.brimevio.plus.messaging

import app.messagestore.SendPriority
import cache.TimeSpan

/**
 * The stored form of one upstream message entry, kept as JSON under the message id.
 * [messageData] is the message's own JSON value, [lastAttempted] the entry's timeout and
 * [timestamp] the time the message was made.
 */
class PersistedUpstreamMessageWrapper(
    val messageType: Int,
    val messageId: String,
    val send: SendPriority,
    val messageData: Any,
    val requiresRegistration: Boolean,
    val size: Int,
    val parcelGroupKey: String?,
    val lastAttempted: TimeSpan?,
    val state: UpstreamMessageState,
    val timestamp: TimeSpan,
    val attempts: Map<String, Int>
)
