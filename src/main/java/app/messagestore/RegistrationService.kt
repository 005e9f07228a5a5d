/*
 * Contract for device registration: observing or fetching its status, starting a sync, and reading
 * the synced info, device info and registration id. It also covers obtaining a token from a
 * Context, resetting, setting the id, and deleting single stored values by key.
 */
package app.messagestore

import android.content.Context

interface RegistrationService {
    fun observeRegistrationStatus(): io.reactivex.Observable<RegistrationStatus>
    fun startRegistrationSync()
    fun getSyncedRegistrationInfo(): io.reactivex.Single<Map<String, Any?>>
    fun resetRegistration()
    fun fetchRegistrationToken(context: Context): io.reactivex.Single<String>
    fun getRegistrationId(): String
    fun getDeviceInfo(): io.reactivex.Single<Map<String, Any?>>
    fun fetchRegistrationStatus(): io.reactivex.Single<RegistrationStatus>
    fun getRegistrationStatus(): RegistrationStatus
    fun deleteRegistrationValue(key: String): io.reactivex.Completable
    fun setRegistrationId(registrationId: String): io.reactivex.Completable
}
