/*
 * Callable action that asks the owning MessagingHub to trigger a send.
 */
package app.messagestore

class ParcelFlushAction(private val owner: MessagingHub) : () -> Unit {
    override fun invoke() {
        owner.triggerSend()
    }
}
