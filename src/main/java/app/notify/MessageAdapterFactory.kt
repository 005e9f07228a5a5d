/*
 * Lets Moshi find adapters for four message types by exact class match; for every other type it
 * returns null, so Moshi moves on to its other factories. Annotations are ignored. Only the
 * ApplicationDetail adapter is wrapped with nullSafe, so it reads and writes JSON null as null.
 * The private constructor makes `instance` the single shared factory.
 */
package app.notify

import app.messagestore.MessageBatch
import app.messagestore.MessageParcel
import co.brimevio.plus.messages.common.ApplicationDetail
import co.brimevio.plus.messages.common.ApplicationDetailJsonAdapter
import co.brimevio.plus.messaging.UpstreamMessage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/** Supplies the JSON adapters of the SDK's message types */
class MessageAdapterFactory private constructor(): JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? = when {
        type == UpstreamMessage::class.java -> UpstreamMessage.Adapter(moshi)
        type == MessageParcel::class.java -> MessageParcel.Adapter(moshi)
        type == MessageBatch::class.java -> MessageBatch.Adapter(moshi)
        type == ApplicationDetail::class.java -> ApplicationDetailJsonAdapter(moshi).nullSafe()
        else -> null
    }

    companion object {
        @JvmField
        val instance = MessageAdapterFactory()
    }
}
