/*
 * Wraps GMS GeofencingClient add and remove tasks in RxJava Singles. Each Single.create body
 * starts its task only when subscribed. It then attaches listeners that run on the main thread and
 * turn success, failure or cancellation into the emitter's value or error. The client is built
 * lazily from the context on first use and then shared by both operations. Ids of added geofences
 * flow out through a PublishRelay, so only subscribers present at that moment see them.
 */
package app.geofence

import android.app.PendingIntent
import android.content.Context
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import co.brimevio.plus.fcm.geofence.GeofenceException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.OnSuccessListener
import app.logging.Logs
import com.google.android.gms.location.GeofencingClient
import app.threading.BrimevioSchedulers
import co.brimevio.plus.messages.downstream.GeofenceMessage
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCanceledListener
import com.jakewharton.rxrelay2.PublishRelay
import utilities.BrimevioUtils

/**
 * Removes geofences using the GMS geofencing api
 * (and adds them, see addGeofence)
 */
class GeofenceRemover(val context: Context, val geofencePendingIntent: PendingIntent) {
    /**
     * Lazy, so LocationServices is only asked for a client when an add or remove Single first
     * runs; later calls reuse that instance.
     */
    val geofencingClient: GeofencingClient by lazy {
        LocationServices.getGeofencingClient(context)
    }
    /**
     * The id of every geofence that was added is published here.
     */
    val idSubject = PublishRelay.create<String>()

    /**
     * Read-only Observable view of idSubject; a PublishRelay keeps no history and never errors or
     * completes, so late subscribers miss earlier ids.
     */
    val ids: Observable<String> = idSubject

    /**
     * Emits true when the removal succeeds. It emits false when Play services are unavailable or
     * the task is cancelled, and a GeofenceException when the task fails. The Play services check
     * runs when this method is called, not when the Single is subscribed.
     */
    fun removeGeofence(geofenceId: String): Single<Boolean> {
        if (!BrimevioUtils.isGooglePlayServicesAvailable(context)) return Single.just(false)

        // The try only guards building the Single; an exception thrown inside the create block at
        // subscription time is passed by Single.create to the emitter as an error instead.
        return try {
            Single.create<Boolean> { emitter ->
                // Removal request for the single geofence id
                val client = geofencingClient
                val task = client.removeGeofences(listOf(geofenceId))
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, OnSuccessListener<Void> {
                    Logs.logger.infoData(
                        "FCM",
                        "Geofence has been unregistered",
                        "Id" to geofenceId
                    )
                    emitter.onSuccess(true)
                })
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, RemoveGeofenceFailureListener(emitter))
                // Cancellation is reported as false rather than an error, the same value returned
                // when Play services are missing.
                task.addOnCanceledListener(TaskExecutors.MAIN_THREAD, RemoveGeofenceCancelListener(emitter))
            }
                .subscribeOn(BrimevioSchedulers.cpu)
                .observeOn(BrimevioSchedulers.cpu)
        } catch (e: Exception) {
            Single.error(GeofenceException("Error occurred while removing geofence", e))
        }
    }

    /**
     * Adds the geofences of [request]; transitions are delivered to [geofencePendingIntent].
     * Success emits true and publishes the geofence id on [ids]; failure emits a
     * GeofenceException naming [message].
     */
    fun addGeofence(request: GeofencingRequest, message: GeofenceMessage): Single<Boolean> {
        // There is no Play services check and no scheduler switch here. The task starts on the
        // subscribing thread, and the value and the doOnSuccess relay push arrive on the main
        // thread.
        return Single.create<Boolean> { emitter ->
            val task = geofencingClient.addGeofences(request, geofencePendingIntent)
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, GeofenceAddSuccessListener(emitter))
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, GeofenceUpdateFailureListener(message, emitter))
        }.doOnSuccess { added -> if (added) idSubject.accept(message.id) }
    }

    /**
     * Turns a failed removal task into a GeofenceException that keeps the task's exception as its
     * cause.
     */
    class RemoveGeofenceFailureListener(val emitter: SingleEmitter<Boolean>) : OnFailureListener {
        override fun onFailure(e: Exception) {
            emitter.onError(GeofenceException("Removing geofence failed", e))
        }
    }

    /**
     * Completes the removal Single with false instead of an error when GMS cancels the task.
     */
    class RemoveGeofenceCancelListener(val emitter: SingleEmitter<Boolean>) : OnCanceledListener {
        override fun onCanceled() {
                emitter.onSuccess(false)
        }
    }
}
