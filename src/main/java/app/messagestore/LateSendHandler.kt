/*
 * Callback that forwards the given send options to MessagingHub.triggerSend to start a send.
 */
package app.messagestore

import app.messagestore.MessagingHub.SendOptions

class LateSendHandler(private val owner: MessagingHub) : Function1<SendOptions, kotlin.Unit> {
  override fun invoke(sendOptions: SendOptions) {
    owner.triggerSend(sendOptions = sendOptions)
  }
}
