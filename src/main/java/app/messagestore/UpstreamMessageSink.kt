/*
 * Delivery target for message batches; id() returns deliveryId.
 */
package app.messagestore

interface UpstreamMessageSink {
    val maxAttempts: Int
    fun sendMessage(wrapper: MessageBatch): io.reactivex.Completable
    val deliveryId: String
    fun id() = deliveryId
}
