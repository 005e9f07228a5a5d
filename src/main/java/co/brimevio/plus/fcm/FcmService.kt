/*
 * FCM calls in here; each method looks up the FcmComponent and works with its courier's hub or its
 * message store. Send outcomes go to a listener built around the courier and the acknowledgement
 * relay that FcmCourier.sendMessage watches by parcel id.
 */
package co.brimevio.plus.fcm

import app.fcm.FcmComponent
import app.logging.Logs
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import config.ComponentRegistry
import fcm.FcmSendCallback
import fcmcourier.FcmSendListener
import push.fcm.FcmTokenTask

/**
 * Receives FCM's events: new tokens, downstream parcels and the outcome of upstream sends. The
 * SDK's FcmComponent must be registered in the ComponentRegistry; events that come before it is
 * are logged and dropped.
 */
class FcmService : FirebaseMessagingService() {

    /**
     * The lookup is repeated for every event, so events are handled as soon as the component is
     * registered.
     */
    private fun component(event: String): FcmComponent? =
        ComponentRegistry.instance.getComponent(FcmComponent::class.java).also {
            if (it == null) Logs.logger.warnData("FCM", "FCM component is not available, event dropped", "Event" to event)
        }

    /**
     * A new listener is built for each send outcome, with no state kept between outcomes.
     */
    private fun sendListener(component: FcmComponent): FcmSendListener {
        val courier = component.getCourier()
        val services = FcmSendCallback.Services(courier.postOffice, courier.sender.parcelAckRelay)
        return FcmSendListener(courier, FcmSendCallback(services))
    }

    override fun onNewToken(token: String) {
        val component = component("new token") ?: return
        FcmTokenTask(component.getMessageStore(), 0).invoke()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val component = component("message received") ?: return
        try {
            // The data is copied into a HashMap before the hub parses it. A parsing error is
            // logged with the message id and goes no further than this method.
            component.getCourier().postOffice.handleParcel(HashMap(message.data), message.messageId)
        } catch (e: Exception) {
            Logs.logger.errorCause("FCM", "Invalid downstream parcel received", e, "Message Id" to message.messageId)
        }
    }

    override fun onMessageSent(messageId: String) {
        val component = component("message sent") ?: return
        sendListener(component).onMessageSent(messageId)
    }

    override fun onSendError(messageId: String, exception: Exception) {
        val component = component("send error") ?: return
        sendListener(component).onSendError(messageId, exception)
    }
}
