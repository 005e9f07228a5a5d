package fcmcourier

import analytics.goal.ParcelSendFailureHandler
import app.threading.BrimevioSchedulers
import app.utils.rx.subscribeSafely
import co.brimevio.plus.fcm.FcmCourier
import co.brimevio.plus.messaging.UpstreamMessageState
import fcm.FcmSendCallback
import io.reactivex.Completable

/**
 * Takes FCM's reports about the upstream parcels [courier] sent.
 */
class FcmSendListener(val courier: FcmCourier, private val sendCallback: FcmSendCallback) {
    fun onMessageSent(parcelId: String) = sendCallback.onParcelSent(parcelId)

    /**
     * The failure handler splits or schedules the parcel's messages again and then reports the
     * failure to the courier. The messages are still in flight when FCM reports the error, so they
     * are first marked Failed, as ParcelSender does for a failed send, for the handler to find them.
     * Runs on the SDK thread, where the message store is kept.
     */
    fun onSendError(parcelId: String, exception: Exception) {
        Completable.fromAction {
            val failed = UpstreamMessageState.Failed(courier.deliveryId, parcelId)
            courier.postOffice.messageStore.pendingMessages
                .filter { (it.messageState as? UpstreamMessageState.InFlight)?.parcelId == parcelId }
                .forEach { it.setState(failed) }
            ParcelSendFailureHandler(this, parcelId, exception, 1).invoke()
        }.subscribeOn(BrimevioSchedulers.brimevioThread).subscribeSafely(arrayOf("FCM"))
    }
}
