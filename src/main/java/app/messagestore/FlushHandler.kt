/*
 * Callback that ignores its Boolean argument and asks the MessagingHub to send.
 */
package app.messagestore

class FlushHandler(private val owner: MessagingHub) : Function1<Boolean, kotlin.Unit> {
  override fun invoke(value: Boolean) {
    owner.triggerSend()
  }
}
