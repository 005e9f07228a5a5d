package app.messagestore

import app.messagestore.MessagingHub.SendOptions
import cache.Padding
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import log.Logs

class MessageBatchProcessor : f6.f_2<List<UpstreamMessageEntry>, MessageBatch>, f6.d<NotificationMessage?>, f6.e_2<SendOptions> {
  /**
   * Key is the entry count in hex after Padding.fill and '#'. Example: 26 entries gives "1a", so
   * Padding.fill(14) + "#1a".
   */
  override fun b(input: List<UpstreamMessageEntry>): MessageBatch
      = input.size.toString(16).let { MessageBatch(Padding.fill(16 - it.length) + "#" + it, input) }

  override fun g(input: SendOptions): Boolean {
    return input.sendPriority == SendPriority.SOON
  }

  companion object {
    @JvmField val SOON_FILTER = MessageBatchProcessor()
    @JvmField val KEY_MAPPER = MessageBatchProcessor()
    @JvmField val UPDATE_LOGGER = MessageBatchProcessor()
  }

  override fun e(input: NotificationMessage?) {
    Logs.logger.infoData("Notification", "Publishing update notification", "Message Id" to input?.messageId)
  }
}
