/*
 * Wraps one stored upstream message with its priority, registration need, parcel limit, timeout,
 * state and per-provider attempt counts, and writes changes through its UpstreamMessageStore.
 * Setting state, or calling setState with save false, changes memory only until save;
 * recordAttempt and a default setState persist at once, and complete removes the entry.
 */
package app.messagestore

import cache.TimeSpan
import co.brimevio.plus.messaging.UpstreamMessage
import co.brimevio.plus.messaging.UpstreamMessageState

/**
 * Responsible for wrapping an upstream message with extra information
 * for storing.
 */
class UpstreamMessageEntry(
    val messageStore: UpstreamMessageStore,
    val messageId: String,
    val message: UpstreamMessage,
    val sendPriority: SendPriority,
    val isRegistered: Boolean,
    val messageLimit: Int,
    val dedupId: String?,
    val messageTimeout: TimeSpan?,
    initialMessageState: UpstreamMessageState,
    tries: Map<String, Int>?
) {
    /**
     * Copied into a mutable map so recordAttempt can count; a null map starts empty.
     */
    val tries: MutableMap<String, Int> = tries?.toMutableMap() ?: mutableMapOf()
    var messageState = initialMessageState

    /** The message state, changed in memory only; [save] stores it. */
    var state: UpstreamMessageState
        get() = messageState
        set(value) { messageState = value }

    fun save() = messageStore.saveMessage(this, false)

    fun recordAttempt(provider: String) {
        // A provider's first attempt reads a missing count as 0 and stores 1.
        val attempts = tries[provider] ?: 0
        tries[provider] = attempts + 1

        messageStore.saveMessage(this, false)
    }

    fun complete() {
        messageStore.removeMessage(this)
    }

    fun setState(state: UpstreamMessageState, save: Boolean = true) {
        this.messageState = state
        if (save) messageStore.saveMessage(this, false)
    }
}
