package fcmcourier

import analytics.goal.ParcelSendFailureHandler
import co.brimevio.plus.fcm.FcmCourier
import fcm.FcmSendCallback

/**
 * Takes FCM's reports about the upstream parcels [courier] sent.
 */
class FcmSendListener(val courier: FcmCourier, private val sendCallback: FcmSendCallback) {
    fun onMessageSent(parcelId: String) = sendCallback.onParcelSent(parcelId)

    /**
     * The failure handler splits or schedules the parcel's messages again and then reports the
     * failure to the courier.
     */
    fun onSendError(parcelId: String, exception: Exception) =
        ParcelSendFailureHandler(this, parcelId, exception, 1).invoke()
}
