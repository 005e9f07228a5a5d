/*
 * Sealed base for FCM message types, each of which carries a name.
 */
package push.fcm

sealed class FcmMessageBase(
    val name: String
)
