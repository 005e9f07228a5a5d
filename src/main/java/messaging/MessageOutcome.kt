package messaging

import app.messagestore.UpstreamMessageEntry

/**
 * A change to the persisted upstream message store.
 */
sealed class MessageOutcome {
    /** The entry is written (again) to storage. */
    class ParcelReceived(val parcel: UpstreamMessageEntry) : MessageOutcome()

    /** The message is done with and its stored copy is deleted. */
    class Acknowledged(val messageId: String) : MessageOutcome()
}
