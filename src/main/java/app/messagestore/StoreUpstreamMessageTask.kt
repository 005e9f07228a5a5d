/*
 * Admits a pending upstream message into the hub's store only if its id is new and its type is
 * under its pending limit. An accepted message becomes a Created entry queued in newMessages. Its
 * id is recorded, its type count is raised, and the hub subject then gets its priority and flush
 * flag. A refused message returns null.
 */
package app.messagestore

import cache.TimeSpan
import co.brimevio.plus.messaging.UpstreamMessageState
import app.logging.Logs
import app.support.SupportUtils
import geofence.PendingMessageHandler

class StoreUpstreamMessageTask(
  private val owner: MessagingHub,
  private val message: PendingUpstreamMessage,
  private val priority: SendPriority,
  private val isUserAction: Boolean,
  private val flush: Boolean,
  private val group: String?,
  private val expiry: TimeSpan?
) : () -> UpstreamMessageEntry? {
  override fun invoke(): UpstreamMessageEntry? {
    owner.messageStore.apply {
      var parcel: UpstreamMessageEntry? = null

      val shouldFlush = isUserAction && flush

      // A reused id is only logged; nothing is stored or signalled, and null is returned.
      if (immediateIds.contains(message.messageId)) {
        Logs.logger.errorData(
            "Messaging",
            "Attempted to store upstream message with duplicate message id",
            "Message" to upstreamMessageAdapter.toJson(message)
        )
      } else {
        val pendingCount = pendingCountByType.getOrElse(message.messageType, { 0 })

        // A configured limit for the type wins, otherwise a per-type default applies
        val maxMessages = brimevioConfig.getInteger(
            "max_pending_upstream_messages_for_type_${message.messageType}", -1
        ).takeIf { it >= 0 } ?: when (message.messageType) {
          10 -> 20
          14 -> 2000
          16 -> 20
          24 -> 100
          3 -> 5
          4 -> 10
          5, 6 -> 20
          else -> {
            brimevioConfig.getInteger(
                "default_max_pending_upstream_messages_per_type", 50
            )
          }
        }

        // Example: type 3 with no config entry has a limit of 5, so a sixth message meets a count
        // of 5 and is refused; a negative configured value counts as unset.
        if (pendingCount < maxMessages) {
          // The size is the length of the message's JSON text, in characters.
          val messageSize = upstreamMessageAdapter.toJson(message).length

          parcel = UpstreamMessageEntry(this@apply,
              message.messageId,
              message,
              priority,
              flush,
              messageSize,
              group,
              expiry,
              UpstreamMessageState.Created(null),
              null
          ).also { newMessages.add(it) }.also {
            immediateIds.add(it.messageId)
          }.also {
            // Only a user action with flush set is written at once; passing true makes
            // persistMessage always relay it.
            if (shouldFlush) {
              persistMessage(it, true)
            }
          }.also { incrementPendingCount(message.messageType) }

        } else {
          // Refusals are logged as a warning aggregated under the upstream_message_type_limit key
          // over a 500 ms timeout.
          val logItem = Logs.logger.warn()
          logItem.message("Ignoring upstream message with type ${message.messageType}, too many messages of this type are already pending")
          logItem.withTag("Messaging")
          logItem.withData("Pending Count", pendingCountByType[message.messageType])
          logItem.withAggregationDuration("upstream_message_type_limit", SupportUtils.millisToTimeout(500L), PendingMessageHandler(this@apply, message, 1))
          Logs.logger.log(logItem)
        }
      }

      if (parcel != null) {
        owner.messageSubject.accept(MessagingHub.SendOptions(priority, flush))
      }
      return parcel
    }
  }
}
