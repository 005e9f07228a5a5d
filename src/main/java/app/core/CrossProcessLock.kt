/*
 * Bundles many unrelated callbacks in one class: each instance holds two untyped slots, first and
 * second, plus a kind number, and each overridden method switches on kind to decide how to cast
 * the slots and its argument. The constructors fill the slots for one use each: a file channel and
 * its lock for locking across processes, a Context and its manifest metadata, Resources and a
 * package name, a binder-backed messenger, or any given pair. Parcel sending chains instances. A
 * kind 9 function creates a kind 8 function with itself as first, and that function creates a kind
 * 1 consumer with itself as first, so each later step reaches earlier slots through the chain.
 * Calling a method on an instance whose slots hold other types fails at the cast with
 * ClassCastException.
 */
package app.core

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.Cursor
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import app.callbacks.TaskCallbacks
import app.config.ValueCache
import analytics.session.SessionFragmentInfo as SessionFragment
import app.goals.ActivityGoalCheck
import analytics.goal.ActivityReachGoalData
import analytics.goal.GoalHandlers
import app.handlers.ParcelCallbacks
import app.logging.Logs as Logging
import app.messagestore.UpstreamMessageSink as Courier
import app.messagestore.MessageBatch as Parcel
import app.messaging.SendFailureMapper
import app.notification.BuilderStep
import app.notification.NotificationBuildErrors
import app.notification.NotificationController
import messaging.ParcelSender
import app.sending.ParcelStamper
import app.sending.StampedParcel
import app.session.ComponentHolder
import app.di.ActivityResumeHandler
import utils.PersistentStorage
import app.support.SupportUtils
import app.threading.BrimevioSchedulers
import cache.TimeSpan
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import co.brimevio.plus.BrimevioManifestException
import co.brimevio.plus.analytics.AnalyticsException
import co.brimevio.plus.fcm.geofence.FcmGeofenceReceiver
import co.brimevio.plus.messaging.UpstreamMessage
import co.brimevio.plus.messaging.UpstreamMessageState
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.ReferenceQueue
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
import com.google.android.gms.cloudmessaging.Rpc
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.tasks.Continuation as TaskContinuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider

// Shared callback holder; [kind] selects which of the implemented callbacks an instance serves.
class CrossProcessLock : Function<Any?, Any?>, Provider<Any?>, CriticalSection<Any?>, c4.h_2.b_2<Any, Any?>,
    TaskContinuation<Any?, Any?>, RemoteCall<Any?, Any?>, OnCompleteListener<Any?>, Action, Consumer<Any?>
{
    /**
     * Only meaningful on an instance from acquire, where first is the channel and second the lock.
     * The lock is released before the channel is closed, because FileLock.release throws once its
     * channel is closed. I/O errors are logged and dropped, so the caller cannot tell whether the
     * release succeeded.
     */
    fun release()
    {
        try
        {
            (second as FileLock).release()
            (first as FileChannel).close()
        }
        catch (e: IOException)
        {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    /**
     * Selects the branch taken by apply, then, accept, get and run. The same number can mean
     * different things in different methods: 1 is the goal check in apply but the send-result
     * logger in accept.
     */
    val kind: Int
    /**
     * Untyped slot whose content depends on kind and on the constructor that filled it. Every
     * method casts it back, so a wrong type stored here fails only when it is cast.
     */
    val first: Any?
    val second: Any?

    constructor(context: Context, kind: Int)
    {
        this.kind = kind
        // Every kind except 16 makes a metadata reader. second must hold the Context before
        // loadMetaData runs, because that method reads the Context from second; swapping these two
        // assignments would fail the cast.
        if (kind != 16)
        {
            second = context
            first = loadMetaData()
            return
        }
        // For kind 16, first holds the Resources and second the package name that owns a known
        // string resource. getResourceString later passes that name to getIdentifier as the
        // package to search.
        Objects.requireNonNull(context, "null reference")
        val resources = context.resources
        first = resources
        second = resources.getResourcePackageName(
            org.talrinor.bn.arq.R.string.common_google_play_services_unknown_issue
        )
    }

    /**
     * Stores both slots as given. Most kinds use this constructor, and acquire uses it for kind 20
     * with the channel and the lock.
     */
    constructor(first: Any?, second: Any?, kind: Int)
    {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Kind 17 pairs a concurrent map (initial capacity 16, load factor 0.75, concurrency level 10)
     * with an empty reference queue.
     */
    constructor()
    {
        kind = 17
        first = ConcurrentHashMap<Any, Any>(16, 0.75f, 10)
        second = ReferenceQueue<Any>()
    }

    @Throws(RemoteException::class)
    constructor(iBinder: IBinder)
    {
        // Kind 14 wraps a binder according to its interface descriptor. A plain Messenger goes in
        // first and the compat variant is wrapped into second, so exactly one slot is non-null
        // afterwards.
        kind = 14
        val interfaceDescriptor = iBinder.interfaceDescriptor
        if ("android.os.IMessenger" == interfaceDescriptor)
        {
            first = Messenger(iBinder)
            second = null
            return
        }
        if ("com.google.android.gms.iid.IMessengerCompat" == interfaceDescriptor)
        {
            second = j4.d(iBinder)
            first = null
            return
        }
        // A null descriptor becomes the text "null" through toString. An empty descriptor logs
        // only the prefix.
        val descriptor = interfaceDescriptor.toString()
        Log.w(
            "MessengerIpcClient",
            if (descriptor.length != 0)
                "Invalid interface descriptor: ".plus(descriptor) else
                String("Invalid interface descriptor: ".toCharArray())
        )
        // Any descriptor not matched above is logged under MessengerIpcClient and then rejected,
        // so no instance is created.
        throw RemoteException()
    }

    /**
     * Kind 6 pairs a text with an optional time span.
     */
    constructor(text: String, span: TimeSpan?)
    {
        kind = 6
        this.first = text
        this.second = span
    }

    override fun execute(): Any?
    {
        // Runs as a critical section and returns whatever o on the c member of first gives for
        // second.
        return (first as b4.j_2).c.o(second as y3.g_2)
    }

    override fun apply(o: Any): Any?
    {
        // Dispatches on kind. Each branch casts o to the type emitted by its stage of the
        // pipeline, and returns either a reactive value or, for the cursor branch, null.
        return when (kind)
        {
            1 ->
            {
                // Runs the activity goal handler for the goal's activity name with the Activity in
                // second, then checks whether the goal was reached. The check is deferred through
                // fromCallable and subscribed on the CPU scheduler, so nothing runs until the
                // returned Completable is subscribed, and the check starts only after the handling
                // completes.
                val goal = o as ActivityReachGoalData
                val handlers = first as GoalHandlers
                val handling: Completable =
                    handlers.activityGoalHandler.handleGoal(goal.activityName, second as Activity)
                val checker = handlers.goalChecker
                Logging.logger.trace("Analytics", "Goal", "Checking whether Activity goal has been reached")
                val check: Completable = Completable.fromCallable(ActivityGoalCheck(checker, goal, 0))
                handling.andThen(check.subscribeOn(BrimevioSchedulers.cpu))
            }
            4 ->
            {
                // o is the list of errors from building a notification. An empty list passes the
                // value in second through. One or more errors become a single exception that
                // carries the pipeline message and every error.
                val buildErrors = o as List<*>
                if (buildErrors.isEmpty()) Single.just(second)
                else Single.error<Any?>(
                    NotificationBuildErrors.createException((first as BuilderStep).pipeline.message, buildErrors)
                )
            }
            5 ->
            {
                // The builder step is reset before display, so its state does not carry over to
                // the next message; the value returned by display becomes the result.
                val message = o as NotificationMessage
                (first as BuilderStep).reset()
                (second as NotificationController).display(message)
            }
            7 ->
            {
                // Wraps the parcel together with its stamp map and logs sizes counted in JSON
                // characters. For example, two messages of 120 and 80 characters log a Size of
                // 200. The returned StampedParcel does not depend on this logging.
                val stamp = o as Map<*, *>
                val parcel = second as Parcel
                val stamped = StampedParcel(parcel, stamp)
                val stamper = first as ParcelStamper
                val adapter: JsonAdapter<Any?> = stamper.moshi.adapter(
                    Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
                )
                val builder = Logging.logger.builder()
                builder.withTag("Messaging")
                builder.message("Stamping parcel")
                builder.withData("Parcel", parcel.parcelId)
                var size = 0
                for (message in parcel.messages)
                {
                    size += UpstreamMessage.Adapter(stamper.moshi.moshi).toJson(message).length
                }
                builder.withData("Size", size)
                builder.withData("Stamp size", adapter.toJson(stamp).length)
                builder.log()
                stamped
            }
            8 ->
            {
                val courier = o as Courier
                // first is the kind 9 instance that created this one, and its first holds the
                // component holder for the sender. An empty parcel counts as success without
                // contacting the courier given as o.
                val sender = ((first as CrossProcessLock).first as ComponentHolder).instance as ParcelSender
                val parcel = second as Parcel
                val result: Single<*>
                if (parcel.messages.isEmpty())
                {
                    result = Single.just(ParcelSender.SendResult.Success)
                }
                else
                {
                    val store = sender.store
                    val courierId = courier.id()
                    // One state object is built and shared by every matching entry, so all of them
                    // record the same start time, courier id and parcel id. This happens before
                    // the send, so the store shows the attempt even if the send then fails or
                    // times out.
                    val state = UpstreamMessageState.InFlight(
                        TimeSpan(System.currentTimeMillis(), TimeUnit.MILLISECONDS), courierId, parcel.parcelId
                    )
                    // Matching uses a set of ids, so duplicate message ids in the parcel still set
                    // each stored entry only once.
                    val messageIds = parcel.messages.map { it.messageId }.toSet()
                    // Mark the stored entries of this parcel's messages as sent with this courier
                    val entries = store.pendingMessages.filter { messageIds.contains(it.messageId) }
                    for (entry in entries)
                    {
                        entry.setState(state)
                    }
                    val sending: Completable = courier.sendMessage(parcel)
                    val unit = TimeUnit.MILLISECONDS
                    val scheduler: Scheduler = Schedulers.computation()
                    Objects.requireNonNull(unit, "unit is null")
                    Objects.requireNonNull(scheduler, "scheduler is null")
                    // A send that does not complete within SEND_TIMEOUT_MILLIS on the computation
                    // scheduler errors with a timeout. Completion maps to Success, and
                    // onErrorReturn turns any error, a timeout included, into a result through
                    // SendFailureMapper instead of failing the Single.
                    val timed = sending.timeout(ParcelSender.SEND_TIMEOUT_MILLIS, unit, scheduler)
                        .toSingleDefault(ParcelSender.SendResult.Success)
                    result = timed.cast(ParcelSender.SendResult::class.java).onErrorReturn(SendFailureMapper.instance)
                }
                // Both paths log the outcome through a kind 1 instance whose first is this one;
                // that is how the logger finds the parcel in this instance's second.
                result.doOnSuccess(CrossProcessLock(this, courier, 1))
            }
            9 ->
            {
                // Starts a send. An empty parcel is logged and reported as true without contacting
                // the courier. Otherwise a kind 8 instance sends the parcel with the courier from
                // second, and ParcelCallbacks maps the result.
                val parcel = o as Parcel
                val result: Single<*>
                if (parcel.messages.isEmpty())
                {
                    Logging.logger.warn("Messaging", "Attempting to send empty parcel, ignoring parcel")
                    result = Single.just(true)
                }
                else
                {
                    val courierSingle = Single.just(second as Courier)
                    val sent = courierSingle.flatMap(CrossProcessLock(this, parcel, 8) as Function<Courier, Single<ParcelSender.SendResult>>)
                    result = sent.map(ParcelCallbacks(this, parcel, 4))
                }
                result
            }
            else ->
            {
                @Suppress("UNCHECKED_CAST")
                val events = first as MutableList<Any?>
                val backend = second as y3.g_2
                // Reads every remaining row of the cursor into an event, pairs it with its row id
                // and the backend from second, and appends the pair to the list in first. The
                // cursor is left open, and the return value is null because the result lives in
                // the list.
                val cursor = o as Cursor
                while (cursor.moveToNext())
                {
                    val id = cursor.getLong(0)
                    val builder = y3.a_2.b_2()
                    builder.f = HashMap()
                    builder.f(cursor.getString(1))
                    builder.e(cursor.getLong(2))
                    builder.g(cursor.getLong(3))
                    // A null encoding column falls back to c4.h_2.h. A null column 6 leaves
                    // builder.b unset.
                    val encoding = cursor.getString(4)
                    builder.d(
                        y3.e_2(
                            if (encoding == null) c4.h_2.h else com.google.android.datatransport.Encoding.of(encoding),
                            cursor.getBlob(5)
                        )
                    )
                    if (!cursor.isNull(6))
                    {
                        builder.b = cursor.getInt(6)
                    }
                    val event = builder.b()
                    events.add(c4.b_2(id, backend, event))
                }
                null
            }
        }
    }

    override fun accept(o: Any, o1: Any)
    {
        // Remote call body: first is the geofencing request and second the PendingIntent to fire.
        // The TaskCompletionSource is completed through a TaskCallbacks of kind 17 that is handed
        // to the service call.
        val request = first as GeofencingRequest
        val intent = second as PendingIntent
        val client: n4.b_2 = o as b5.r_2
        val completion = o1 as TaskCompletionSource<*>
        val callback = TaskCallbacks(completion, 17)
        client.q()
        // These checks run after q(), so a null request or intent throws only once that call has
        // been made.
        Preconditions.checkNotNull(request, "geofencingRequest can't be null.")
        Preconditions.checkNotNull(intent, "PendingIntent must be specified.")
        (client.w() as b5.i_2).u(request, intent, b5.p_2(callback))
    }

    override fun then(task: Task<Any?>): Any?
    {
        return when (kind)
        {
            15 ->
            {
                // When the first task succeeded with a bundle that contains google.messenger, the
                // same data is sent again through the Rpc. That retry, filtered by
                // MESSENGER_FILTER and run on the calling thread, replaces the result. In every
                // other case, failure included, the original task is returned unchanged.
                val rpc = first as Rpc
                val data = second as Bundle
                var result: Task<*> = task
                if (task.isSuccessful)
                {
                    val bundle = task.result as Bundle?
                    if (bundle != null && bundle.containsKey("google.messenger"))
                    {
                        result = rpc.send(data).onSuccessTask(Executor { it.run() }, SupportUtils.MESSENGER_FILTER)
                    }
                }
                result
            }
            else ->
            {
                // Removes the entry keyed by the Pair from the client's b map while holding the
                // client's monitor, then returns the finished task unchanged, whatever its
                // outcome.
                val rpcClient = first as r5.i_2
                val key = second as android.util.Pair<*, *>
                synchronized(rpcClient) {
                    rpcClient.b.remove(key)
                    task
                }
            }
        }
    }

    override fun accept(o: Any?)
    {
        when (kind)
        {
            0 ->
            {
                // Logs a failed funnel update with the session id and the fragment name. Extra
                // key-value pairs are appended only when the error is an AnalyticsException; any
                // other throwable adds nothing more.
                val error = o as Throwable
                val logger = Logging.logger
                val data = ArrayList<Pair<String, Any?>>(3)
                val sessionId = (first as ActivityResumeHandler).sessionFlow.sessionIdProvider.sessionId
                data.add("Session Id" to sessionId)
                val fragmentName = (second as SessionFragment).name
                data.add("Fragment" to fragmentName)
                val analyticsError = error as? AnalyticsException
                val extraData: Array<Pair<String, Any?>> = analyticsError?.data ?: arrayOf()
                if (extraData.isNotEmpty())
                {
                    data.ensureCapacity(data.size + extraData.size)
                    Collections.addAll(data, *extraData)
                }
                logger.error(
                    "Session", "Error trying to update funnel on new fragment resume", error,
                    *data.toTypedArray()
                )
            }
            else ->
            {
                // Logs one send attempt. A failure is logged as a warning with its error, and any
                // other result is logged at debug with its label. The parcel comes from second of
                // the kind 8 instance held in first.
                val result = o as ParcelSender.SendResult
                val sendTask = first as CrossProcessLock
                val parcel = sendTask.second as Parcel
                val courier = second as Courier
                val logger = Logging.logger
                if (result is ParcelSender.SendResult.Failure)
                {
                    logger.warnFailure(
                        "Messaging",
                        "Parcel sending attempt failed with courier " + courier.id(),
                        result.error,
                        "Parcel Id" to parcel.parcelId
                    )
                }
                else
                {
                    logger.debug(
                        "Messaging", "Parcel sending attempted",
                        "Courier" to courier.id(),
                        "Parcel Id" to parcel.parcelId,
                        "Result" to result.label
                    )
                }
            }
        }
    }

    /**
     * Returns the application's manifest metadata for the Context in second. It returns null when
     * there is no package manager or the package is not found, and getBoolean and getString then
     * treat every key as missing.
     */
    fun loadMetaData(): Bundle?
    {
        val packageManager = (second as Context).packageManager
        if (packageManager != null)
        {
            try
            {
                val applicationInfo = packageManager.getApplicationInfo(
                    (second as Context).packageName, 128
                )
                if (applicationInfo != null) return applicationInfo.metaData
            }
            catch (ignored: PackageManager.NameNotFoundException)
            {
            }

        }
        return null
    }

    override fun get(): Any?
    {
        // Each branch resolves the Context from the Provider in second on every call, so each get
        // builds a new object.
        return when (kind)
        {
            2 ->
            {
                val context = (second as Provider<*>).get() as Context
                val intent = Intent(context, FcmGeofenceReceiver::class.java)
                intent.setPackage(context.packageName)
                // Broadcast aimed at FcmGeofenceReceiver in this package with request code 0.
                // FLAG_UPDATE_CURRENT makes repeated calls return the same PendingIntent with
                // updated extras, and FLAG_MUTABLE lets the sender fill in extras when it fires.
                val broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
                broadcast
            }
            3 ->
            {
                val context = (second as Provider<*>).get() as Context
                // The preferences are private to the app and are shared by every caller that uses
                // the name "brimevio_store".
                val sharedPreferences = context.getSharedPreferences("brimevio_store", Context.MODE_PRIVATE)
                sharedPreferences
            }
            else ->
            {
                // Any kind other than 2 or 3 yields a new PersistentStorage over the Context.
                val context = (second as Provider<*>).get() as Context
                PersistentStorage(context)
            }
        }
    }

    override fun onComplete(task: Task<Any?>)
    {
        (first as y5.f_2).a(second as Intent)
    }

    fun getResourceString(key: String): String?
    {
        // Only valid on kind 16 instances. getIdentifier returns 0 when the package has no string
        // with this name, and that maps to null instead of throwing Resources.NotFoundException.
        val identifier =
            (first as Resources).getIdentifier(key, "string", second as String)
        return if (identifier == 0)
        {
            null
        }
        else (first as Resources).getString(identifier)
    }

    /**
     * Accepts a Boolean, the strings true/yes/1 and false/no/0 in any case, or the Ints 1 and 0.
     * For example "YES" gives true and "0" gives false. A missing key or a null bundle gives
     * defaultValue. Anything else throws BrimevioManifestException, for example the Int 2 or the
     * string "on".
     */
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean
    {
        val bundle = first as Bundle?
        val subject = bundle?.get(key)
        // Built on every call, even for a valid value, and shared by all of the invalid branches
        // below.
        val exception =
            BrimevioManifestException("Invalid value for key '$key' in manifest, should be either 'true' or 'false'")
        return if (subject is Boolean)
        {
            subject
        }
        else if (subject is String)
        {
            val subjectLowered: String = subject.lowercase(Locale.ROOT)
            when (subjectLowered)
            {
                "true", "yes", "1" -> true
                "false", "no", "0" -> false
                else -> throw exception
            }
        }
        else if (subject !is Int)
        {
            // Reaching here means a type other than Boolean, String or Int, such as a Long or a
            // Float, so it throws unless the key is missing.
            if (subject == null)
            {
                defaultValue
            }
            else
            {
                throw exception
            }
        }
        else
        {
            if (subject == 1)
            {
                true
            }
            else
            {
                if (subject == 0)
                {
                    false
                }
                else
                {
                    throw exception
                }
            }
        }
    }

    fun getString(key: String, defaultValue: String = ""): String
    {
        // Gives defaultValue when the bundle is null, or when Bundle.getString finds the key
        // missing, mapped to null, or holding a non-String value.
        val bundle = first as Bundle?
        return bundle?.getString(key, defaultValue)
            ?: defaultValue
    }

    override fun run()
    {
        when (kind)
        {
            // Logs that the session reached a new fragment, using the session id and fragment name
            // in the same slots as the error logger in accept.
            0 ->
            {
                val logger = Logging.logger
                val sessionId = (first as ActivityResumeHandler).sessionFlow.sessionIdProvider.sessionId
                val fragmentName = (second as SessionFragment).name
                logger.info(
                    "Session", "Reached a new fragment in session",
                    "Session Id" to sessionId,
                    "Fragment" to fragmentName
                )
            }
            else ->
            {
                // Merges the map from second into the cache; keys already present are overwritten
                // by the new values.
                @Suppress("UNCHECKED_CAST")
                (first as ValueCache).values.putAll(second as Map<String, Any?>)
            }
        }
    }

    companion object
    {
        // Takes an exclusive lock on a file in the app's files directory and returns a kind 20
        // instance holding the channel and the lock, which must later be passed to release. A null
        // result means the lock was not obtained.
        @JvmStatic
        fun acquire(context: Context, fileName: String): CrossProcessLock?
        {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            // Opening with "rw" creates the file if it is missing, and lock() blocks until an
            // exclusive lock is granted. File locks are held per process, so this only orders
            // access between processes. A second lock on the same file in this process throws
            // OverlappingFileLockException, which is rethrown below once the channel is closed.
            return try
            {
                val file = File(context.filesDir, fileName)
                channel = RandomAccessFile(file, "rw").channel
                lock = channel!!.lock()
                CrossProcessLock(channel, lock, 20)
            }
            catch (e: Throwable)
            {
                // Only I/O failures and errors are swallowed
                if (e !is IOException && e !is Error) {
                    channel?.close()
                    throw e
                }
                android.util.Log.e(
                    "CrossProcessLock",
                    "encountered error while creating and acquiring the lock, ignoring",
                    e
                )
                // Release and close are attempted separately, so a failure in one still lets the
                // other run, and their own I/O errors are dropped.
                if (lock != null)
                {
                    try
                    {
                        lock.release()
                    }
                    catch (ignored: IOException)
                    {
                    }

                }
                if (channel != null)
                {
                    try
                    {
                        channel.close()
                    }
                    catch (ignored: IOException)
                    {
                    }

                }
                null
            }
        }
    }
}
