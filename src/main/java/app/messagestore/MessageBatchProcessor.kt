/*
 * Combines three RxJava roles: mapping upstream entries to a keyed MessageBatch, passing only
 * SOON-priority send options, and logging each published update notification's id, which is null
 * when the message is null.
 */
package app.messagestore

import app.messagestore.MessagingHub.SendOptions
import app.utils.IdGenerator
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import app.logging.Logs
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class MessageBatchProcessor : Function<List<UpstreamMessageEntry>, MessageBatch>, Consumer<NotificationMessage?>, Predicate<SendOptions> {
  /**
   * The key is IdGenerator.generate of 16 minus the length of the hex count, then "#", then the
   * hex count; 255 entries give generate(14) + "#ff".
   */
  override fun apply(input: List<UpstreamMessageEntry>): MessageBatch
      = input.size.toString(16).let { MessageBatch(IdGenerator.generate(16 - it.length) + "#" + it, input) }

  override fun test(input: SendOptions): Boolean {
    return input.sendPriority == SendPriority.SOON
  }

  companion object {
    @JvmField val SOON_FILTER = MessageBatchProcessor()
    @JvmField val KEY_MAPPER = MessageBatchProcessor()
    @JvmField val UPDATE_LOGGER = MessageBatchProcessor()
  }

  override fun accept(input: NotificationMessage?) {
    Logs.logger.infoData("Notification", "Publishing update notification", "Message Id" to input?.messageId)
  }
}
