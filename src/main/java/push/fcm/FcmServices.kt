/*
 * Bundles the token store and the codec; FcmTokenTask uses it as its kind-0 payload.
 */
package push.fcm

class FcmServices(
    val fcmTokenStore: FcmTokenStore,
    val fcmMessaging: FcmMessageCodec
)
