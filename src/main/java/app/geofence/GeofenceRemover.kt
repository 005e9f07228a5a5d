package app.geofence

import android.app.PendingIntent
import android.content.Context
import c6.l_2
import c6.r_2
import c6.s_2
import co.brimevio.plus.fcm.geofence.GeofenceException
import h5.e_2
import h5.k_2
import h5.v_2
import logging.Logger
import m4.m_2
import schedulers.AppSchedulers

/**
 * Removes geofences using the GMS geofencing api
 */
class GeofenceRemover(val context: Context, val geofencePendingIntent: PendingIntent) {
    /**
     * Created on first use, so a geofencing client is built only when a removal runs.
     */
    val geofencingClient: d5.c_2 by lazy {
        d5.c_2(context)
    }
    val idSubject = y2.d<String>()

    val ids: l_2<String> = idSubject

    fun removeGeofence(geofenceId: String): r_2<Boolean> {
        // When this check fails, the result is false and no removal request is sent.
        if (!n7.b_2.t(context)) return r_2.j(false)

        // The catch covers only building the chain. Task failures reach the emitter through the
        // listeners below.
        return try {
            o6.a_2<Boolean> { emitter ->
                // Removal request for the single geofence id
                val client = geofencingClient
                val request = m_2.a()
                request.a = b3.b_2(listOf(geofenceId))
                request.d = 2425
                val task = client.b(1, request.a()) as v_2
                task.g(k_2.a, h5.f_2<Void> {
                    Logger.infoData(
                        "FCM",
                        "Geofence has been unregistered",
                        "Id" to geofenceId
                    )
                    // Success emits true. Cancellation emits false, and failure emits a
                    // GeofenceException.
                    emitter.a(true)
                })
                task.e(k_2.a, RemoveGeofenceFailureListener(emitter))
                task.a(k_2.a, RemoveGeofenceCancelListener(emitter))
            }
                .q(AppSchedulers.cpu)
                .l(AppSchedulers.cpu)
        } catch (e: Exception) {
            r_2.f(GeofenceException("Error occurred while removing geofence", e))
        }
    }

    class RemoveGeofenceFailureListener(val emitter: s_2<Boolean>) : e_2 {
        override fun c(e: Exception) {
            emitter.b(GeofenceException("Removing geofence failed", e))
        }
    }

    class RemoveGeofenceCancelListener(val emitter: s_2<Boolean>) : h5.c_2 {
        /**
         * A cancelled task is reported as false rather than as an error.
         */
        override fun b() {
                emitter.a(false)
        }
    }
}
