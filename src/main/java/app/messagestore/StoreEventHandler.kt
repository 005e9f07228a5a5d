/*
 * Callback that passes the given send options to MessagingHub.triggerSend so the hub starts
 * sending.
 */
package app.messagestore

import app.messagestore.MessagingHub.SendOptions

class StoreEventHandler(private val owner: MessagingHub) : Function1<SendOptions, kotlin.Unit> {
  override fun invoke(sendOptions: SendOptions) {
    owner.triggerSend(sendOptions = sendOptions)
  }
}
