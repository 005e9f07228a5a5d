package push.fcm

import app.json.MoshiProvider
import app.messagestore.MessageParcel
import app.messagestore.MessagingHub
import com.squareup.moshi.JsonAdapter

class FcmMessageCodec(
    val postOffice: MessagingHub,
    val moshi: MoshiProvider,
    val fcmServiceManager: FcmServiceManager
) {

    val events = y2.d<FcmMessageBase>()

    /**
     * Both adapters are built from moshi on first access and reused afterwards.
     */
    val parcelAdapter: JsonAdapter<MessageParcel> by lazy { moshi.adapter(MessageParcel::class.java) }
    val anyAdapter: JsonAdapter<Any> by lazy { moshi.adapter(Any::class.java) }

}
