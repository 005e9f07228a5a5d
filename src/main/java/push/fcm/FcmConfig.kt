/*
 * Holds FCM identifiers that callers set later, and reads the default-Firebase flag once when the
 * object is constructed.
 */
package push.fcm

import app.core.CrossProcessLock

class FcmConfig(val appManifest: CrossProcessLock) {

    var fcmSenderId: String? = null
    var fcmApiKey: String? = null
    var fcmAppId: String? = null
    var fcmProjectId: String? = null

    val useDefaultFirebase: Boolean = appManifest.getBoolean("brimevio_use_default_firebase")

}
