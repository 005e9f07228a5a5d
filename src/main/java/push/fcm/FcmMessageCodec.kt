/*
 * Groups the messaging hub, the Moshi wrapper and the service manager with a relay that publishes
 * FcmMessageBase events. It also creates JSON adapters for MessageParcel and for arbitrary values
 * lazily, on first use.
 */
package push.fcm

import app.internal.BrimevioMoshi
import app.messagestore.MessageParcel
import app.messagestore.MessagingHub
import com.squareup.moshi.JsonAdapter
import com.jakewharton.rxrelay2.PublishRelay

class FcmMessageCodec(
    val postOffice: MessagingHub,
    val moshi: BrimevioMoshi,
    val fcmServiceManager: FcmServiceManager
) {

    val events = PublishRelay.create<FcmMessageBase>()

    val parcelAdapter: JsonAdapter<MessageParcel> by lazy { moshi.adapter(MessageParcel::class.java) }
    val anyAdapter: JsonAdapter<Any> by lazy { moshi.adapter(Any::class.java) }

}
