package app.messagestore

import android.content.Context

/**
 * Registration id and status; status can be read directly, fetched once, or observed as it
 * changes.
 */
interface RegistrationService {
    fun observeRegistrationStatus(): c6.l_2<RegistrationStatus>
    fun startRegistrationSync()
    fun getSyncedRegistrationInfo(): c6.r_2<Map<String, Any?>>
    fun resetRegistration()
    fun fetchRegistrationToken(context: Context): c6.r_2<String>
    fun getRegistrationId(): String
    fun getDeviceInfo(): c6.r_2<Map<String, Any?>>
    fun fetchRegistrationStatus(): c6.r_2<RegistrationStatus>
    fun getRegistrationStatus(): RegistrationStatus
    fun deleteRegistrationValue(key: String): c6.a_2
    fun setRegistrationId(registrationId: String): c6.a_2
}
