/*
 * Writes the message-store changes gathered in the shared list to SharedPreferences and then
 * empties the list; the event passed to invoke is not itself read. Received parcels are saved as
 * JSON under their message id, acknowledged ids are removed, and other outcome kinds are skipped.
 */
package app.messagestore

import co.brimevio.plus.messaging.PersistedUpstreamMessageWrapper
import messaging.MessageOutcome
import app.logging.Logs

class StoreChangePersister(
    private val store: UpstreamMessageStore,
    private val changes: MutableList<MessageOutcome>
) : (MessageOutcome) -> kotlin.Unit {
  override fun invoke(change: MessageOutcome) {
    // An empty list means nothing was gathered since the last run, so no editor is opened.
    if (changes.isNotEmpty()) {
      Logs.logger.traceData("Messaging",
          "Persisting ${changes.size} changes in message store")
      store.preferences.edit().also { editor ->
        changes.forEach { change ->
          if (change is MessageOutcome.ParcelReceived) {
            val message = change.parcel

            val payload = store.upstreamMessageAdapter
                .toJsonValue(message.message)
                ?: emptyMap<String, Any>()

            val wrapper: PersistedUpstreamMessageWrapper = PersistedUpstreamMessageWrapper(
                message.message.messageType,
                message.message.messageId,
                message.sendPriority,
                payload,
                message.isRegistered,
                message.messageLimit,
                message.dedupId,
                message.messageTimeout,
                message.messageState,
                message.message.time,
                message.tries
            )

            editor.putString(message.messageId, store.persistedMessageAdapter.toJson(wrapper)).apply()

          } else if (change is MessageOutcome.Acknowledged) {
            editor.remove(change.messageId)
          }
        }
      }.apply()

      // Clearing after the write keeps the next call from saving the same changes again.
      changes.clear()
    }
  }
}
