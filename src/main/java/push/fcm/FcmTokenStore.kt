package push.fcm

import app.logging.Logs
import io.reactivex.Completable
import io.reactivex.Single
import utils.PersistentStorage

/**
 * Keeps the FCM registration token of this device.
 */
class FcmTokenStore(private val fcmServiceManager: FcmServiceManager, storage: PersistentStorage) {

    /**
     * The last token received from FCM; empty until one was fetched.
     */
    var token: String by storage.StoredString("fcm_token", "")

    /**
     * Fetches the current token from FCM and stores it if it changed.
     */
    fun syncToken(): Completable = Single.create<String> { emitter ->
        fcmServiceManager.firebaseMessaging.token
            .addOnSuccessListener { emitter.onSuccess(it) }
            .addOnFailureListener { emitter.onError(it) }
    }.doOnSuccess { newToken ->
        if (newToken != token) {
            Logs.logger.infoData("FCM", "FCM token changed", "Old Token" to token, "New Token" to newToken)
            token = newToken
        }
    }.ignoreElement()
}
