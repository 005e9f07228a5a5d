/*
 * Callback that hands the given send options to MessagingHub.triggerSend, starting a send.
 */
package app.messagestore

import app.messagestore.MessagingHub.SendOptions

class SoonSendHandler(private val owner: MessagingHub) : Function1<SendOptions, kotlin.Unit> {
  override fun invoke(sendOptions: SendOptions) {
    owner.triggerSend(sendOptions = sendOptions)
  }
}
