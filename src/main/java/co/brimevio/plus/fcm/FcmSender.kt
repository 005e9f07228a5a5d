package co.brimevio.plus.fcm

import com.google.firebase.messaging.RemoteMessage
import com.jakewharton.rxrelay2.PublishRelay
import fcm.ParcelSentEvent
import fcmcourier.ParcelFailedEvent
import io.reactivex.Observable
import push.fcm.FcmServiceManager

/**
 * Hands upstream parcels to FCM and carries FCM's later answer for each: an acknowledgement on
 * [parcelAckRelay], a failure through [enqueue].
 */
class FcmSender(private val fcmServiceManager: FcmServiceManager) {
    val parcelAckRelay: PublishRelay<ParcelSentEvent> = PublishRelay.create()
    private val failureRelay = PublishRelay.create<ParcelFailedEvent>()

    val failures: Observable<ParcelFailedEvent> = failureRelay

    /**
     * Sends [data] as an upstream message with id [parcelId] to the sender id of the Firebase app
     * in use.
     */
    fun send(parcelId: String, data: Map<String, String>) {
        val senderId = fcmServiceManager.firebaseApp.options.gcmSenderId
            ?: throw IllegalStateException("The Firebase app has no sender id, upstream messages can't be sent")
        val message = RemoteMessage.Builder("$senderId@fcm.googleapis.com")
            .setMessageId(parcelId)
            .setData(data)
            .build()
        fcmServiceManager.firebaseMessaging.send(message)
    }

    fun enqueue(event: ParcelFailedEvent) = failureRelay.accept(event)
}
