/*
 * Registration states; Moshi serializes the two sync states as SYNCING and SYNCED rather than
 * their constant names.
 */
package app.messagestore

import com.squareup.moshi.Json

enum class RegistrationStatus {
    @Json(name = "UNAVAILABLE")
    UNAVAILABLE,

    @Json(name = "NOT_REGISTERED")
    NOT_REGISTERED,

    @Json(name = "NEW_REGISTRATION")
    NEW_REGISTRATION,

    @Json(name = "SYNCING")
    REGISTRATION_SYNCING,

    @Json(name = "SYNCED")
    REGISTRATION_SYNCED
}
