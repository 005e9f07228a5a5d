package fcm

import app.messagestore.MessagingHub
import app.notification.NotificationBuilderStep
import com.jakewharton.rxrelay2.PublishRelay

/** FCM's acknowledgement that the upstream parcel [parcelId] was sent. */
class ParcelSentEvent(val parcelId: String)

/**
 * Takes FCM's acknowledgements of upstream parcels: [onParcelSent] marks the parcel's stored
 * messages as sent and publishes a [ParcelSentEvent] on [Services.parcelAckRelay].
 */
class FcmSendCallback(val services: Services) {
    class Services(val postOffice: MessagingHub, val parcelAckRelay: PublishRelay<ParcelSentEvent>)

    fun onParcelSent(parcelId: String) = NotificationBuilderStep(this, parcelId, PARCEL_SENT).invoke()

    private companion object {
        /** NotificationBuilderStep's parcel acknowledgement step */
        const val PARCEL_SENT = 11
    }
}
