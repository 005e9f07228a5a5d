package push.fcm

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Gives the Firebase app the SDK's FCM runs on: the app's default Firebase app when the manifest
 * asks for it, else an app of its own built from the ids in [fcmConfig].
 */
class FcmServiceManager(private val context: Context, private val fcmConfig: FcmConfig) {

    val firebaseApp: FirebaseApp by lazy {
        if (fcmConfig.useDefaultFirebase) {
            FirebaseApp.getApps(context).firstOrNull { it.isDefaultApp } ?: FirebaseApp.initializeApp(context)
                ?: throw IllegalStateException("The default Firebase app could not be initialized")
        } else {
            FirebaseApp.getApps(context).firstOrNull { it.name == FIREBASE_APP_NAME }
                ?: FirebaseApp.initializeApp(context, buildOptions(), FIREBASE_APP_NAME)
        }
    }

    val firebaseMessaging: FirebaseMessaging
        get() = firebaseApp.get(FirebaseMessaging::class.java)

    private fun buildOptions(): FirebaseOptions = FirebaseOptions.Builder()
        .setGcmSenderId(checkNotNull(fcmConfig.fcmSenderId) { "FCM sender id is not set" })
        .setApiKey(checkNotNull(fcmConfig.fcmApiKey) { "FCM api key is not set" })
        .setApplicationId(checkNotNull(fcmConfig.fcmAppId) { "FCM app id is not set" })
        .setProjectId(fcmConfig.fcmProjectId)
        .build()

    companion object {
        const val FIREBASE_APP_NAME = "brimevio"
    }
}
