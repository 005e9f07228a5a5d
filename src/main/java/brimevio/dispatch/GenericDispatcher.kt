package brimevio.dispatch

import analytics.goal.GoalRegistry
import analytics.goal.GoalStore
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import co.brimevio.plus.analytics.AnalyticsException
import com.google.firebase.messaging.FirebaseMessaging
import com.google.android.gms.tasks.TaskCompletionSource
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture
import location.LocationProvider
import app.logging.Logs
import app.logging.LogLevel
import model.Entry
import com.google.android.gms.common.internal.TelemetryData
import app.notification.NotificationPipeline
import app.di.ActivityResumeHandler
import app.di.FragmentResumeHandler
import app.di.SessionFlowManager
import y5.s_2
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import javax.inject.Provider

/**
 * Shared implementation of several callbacks; [kind] selects the behaviour and
 * [target_] holds the object the selected behaviour works on.
 */
class GenericDispatcher : Predicate<Any?>, Provider<Any?>, Function<Any?, Any?>, RemoteCall<Any?, Any?>, OnSuccessListener<Any?>,
    OnCompleteListener<Any?>, d7.b_2, Action, Consumer<Any?> {
    @JvmField
    val kind: Int

    @JvmField
    var target_: Any? = null

    /**
     * General form: kind picks which branch of every callback runs, and target_ must match the
     * type that branch casts it to.
     */
    constructor(value: Any?, number: Int) {
        kind = number
        target_ = value
    }

    /**
     * Kind 15 holds an ArrayList; size, add and addSpread cast target_ to it.
     */
    constructor(capacity: Int) {
        kind = 15
        target_ = ArrayList<Any?>(capacity)
    }

    /**
     * Kind 8 holds the "google_ads_flags" preferences of the Google Play services package, or null
     * when the package is missing or anything throws; getFlag then answers false.
     */
    constructor(context: Context) {
        kind = 8
        target_ = try {
            val gmcoreContext = try {
                context.createPackageContext(
                    "com.google.android.gms",
                    Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY
                )
            } catch (ignored: PackageManager.NameNotFoundException) {
                null
            }
            gmcoreContext?.getSharedPreferences("google_ads_flags", 0)
        } catch (e: Throwable) {
            Log.w("GmscoreFlag", "Error while getting SharedPreferences ", e)
            null
        }
    }

    // The second parameter only tells this constructor apart from the one taking a capacity.
    constructor(number: Int, marker: android.support.v4.media.a_2?) {
        val `object`: Any
        when (number) {
            1 -> {
                val mainLooper = Looper.getMainLooper()
                // On API 28 and later the public factory gives a main-looper handler with
                // asynchronous messages; earlier levels reach the same constructor by reflection,
                // passing true for its boolean argument.
                `object` = if (Build.VERSION.SDK_INT >= 28) {
                    Handler.createAsync(mainLooper)
                } else {
                    try {
                        val constructor = Handler::class.java.getDeclaredConstructor(
                            Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE
                        )
                        constructor.newInstance(mainLooper, null, java.lang.Boolean.TRUE)
                    } catch (e: IllegalAccessException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: InstantiationException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: NoSuchMethodException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: InvocationTargetException) {
                        // Rethrow what the constructor itself threw; a checked cause is wrapped in
                        // RuntimeException.
                        val cause = e.cause
                        if (cause is RuntimeException) {
                            throw cause
                        } else if (cause is Error) {
                            throw cause
                        } else {
                            throw RuntimeException(cause)
                        }
                    }
                }
            }
            14 -> `object` = d7.a_2()
            else -> `object` = HashSet<Any>()
        }
        kind = number
        target_ = `object`
    }

    /**
     * Kinds 0, 2, 3 and 5 take o as a Throwable; for an AnalyticsException its data is appended as
     * extra log pairs.
     */
    override fun accept(o: Any?) {
        when (kind) {
            0 -> {
                val throwable = o as Throwable
                Logs.logger.error(
                    "Session",
                    "Error trying to set clickListeners on goalButtons on activity resume",
                    throwable,
                    "Activity Name" to (target_ as Activity).javaClass.simpleName,
                    *((throwable as? AnalyticsException)?.data ?: emptyArray())
                )
            }

            1 -> {
                Logs.logger.infoTagged(
                    "Analytics", "Session", "User session ended",
                    "Id" to (target_ as SessionFlowManager).sessionIdProvider.sessionId,
                    "Flow" to (target_ as SessionFlowManager).activities
                )
            }

            2 -> {
                val throwable = o as Throwable
                Logs.logger.error(
                    "Session",
                    "Error trying to update activity funnel on new activity resume",
                    throwable,
                    "Session Id" to (target_ as ActivityResumeHandler).sessionFlow.sessionIdProvider.sessionId,
                    *((throwable as? AnalyticsException)?.data ?: emptyArray())
                )
            }

            3 -> {
                val throwable = o as Throwable
                Logs.logger.warn(
                    "Session",
                    "Error trying to update activity duration in sessionFlow",
                    "Session Id" to (target_ as ActivityResumeHandler).sessionFlow.sessionIdProvider.sessionId,
                    *((throwable as? AnalyticsException)?.data ?: emptyArray())
                )
            }

            4 -> {
                Logs.logger.debug("Tag", "Subscribing to tags $target_")
            }

            5 -> {
                val throwable = o as Throwable
                val logger = Logs.logger
                val item = logger.newEntry()
                item.message("Getting public ip info failed")
                item.withTag("Dranorio")
                item.throwable = throwable
                item.withData("URL", target_ as String)
                item.withLevel(LogLevel.DEBUG)
                logger.log(item)
            }

            else -> {
                // Remaining kinds hold a NotificationPipeline; nothing is logged when no step was
                // skipped, and a single skipped step is named on its own.
                val notNullTarget = target_

                when {
                    (notNullTarget as NotificationPipeline).skippedSteps.size == 1 ->
                        Logs.logger.warn(
                            "Notification",
                            "Skipped notification build '${notNullTarget.skippedSteps.first().name.lowercase(Locale.ROOT)}' step due to too many failures",
                            "Message Id" to notNullTarget.message.messageId
                        )
                    notNullTarget.skippedSteps.isNotEmpty() ->
                        Logs.logger.warn(
                            "Notification",
                            "Skipped ${notNullTarget.skippedSteps.size} notification build steps due to too many failures",
                            "Message Id" to notNullTarget.message.messageId,
                            "Skipped Steps" to notNullTarget.skippedSteps.map { it.name.lowercase(Locale.ROOT) }
                        )
                }
            }
        }
    }

    fun size(): Int {
        return (target_ as ArrayList<*>).size
    }

    fun unmodifiableSet(): Set<*> {
        // The result is a read-only view, not a copy, so later changes to the set still show
        // through it.
        synchronized((target_) as Set<*>) {
            return Collections.unmodifiableSet((target_) as Set<*>)
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            10 -> (target_ as CountDownLatch).countDown()
            11 -> (target_ as r5.m_2.a_2).a()
            else -> (target_ as ScheduledFuture<*>).cancel(false)
        }
    }

    override fun run() {
        when (kind) {
            0 -> Logs.logger.infoTagged(
                "Analytics", "Goal",
                "Analytics goals have been updated",
                "Number of Goals" to (target_ as GoalStore).definedGoals.size,
                "Goals" to (target_ as GoalStore).definedGoals
            )

            // Expects the session flow to hold at least one activity, since last() throws on an
            // empty list.
            1 -> Logs.logger.trace(
                "Session",
                "SessionFlow was updated due to activity resume",
                "Session Id" to (target_ as FragmentResumeHandler).sessionFlow.sessionIdProvider.sessionId,
                "Last Activity" to (target_ as FragmentResumeHandler).sessionFlow.activities.last().name
            )

            else -> Logs.logger.info("Tag", "Successfully subscribed to tags $target_")
        }
    }

    override fun accept(key: Any, it: Any) {
        val max = target_ as TelemetryData
        (((key as p4.d).w()) as p4.b_2).n(max)
        (it as TaskCompletionSource<Any?>).setResult(null)
    }

    fun addSpread(spread: Any?) {
        val values = spread as Array<*>
        if (values.isNotEmpty()) {
            val t = target_ as ArrayList<Any?>
            // Grows the list once for the whole batch; an empty array leaves it untouched.
            t.ensureCapacity(t.size + values.size)
            Collections.addAll(target_ as ArrayList<Any?>, *values)
        }
    }

    fun add(element: Any?) {
        (target_ as ArrayList<Any?>).add(element)
    }

    override fun test(item: Any): Boolean =
        when (kind) {
            2 -> {
                val activity = item as Activity
                // True unless the most recently recorded activity name equals this activity's; the
                // isEmpty check keeps last() from throwing.
                GoalRegistry.activityGoals.isEmpty() ||
                        GoalRegistry.activityGoals.last() != activity.javaClass.simpleName
            }
            else -> (item as Entry).key == (target_ as y5.l_2).d()
        }

    override fun a(): d7.a_2 = target_ as d7.a_2

    override fun apply(`object`: Any): Any? = (target_ as (Any?) -> Any?)(`object`)

    /**
     * A null context fails here instead of being passed on to callers.
     */
    override fun get(): Any = (target_ as LocationProvider).context ?: throw NullPointerException(
        "Cannot return null from a non-@Nullable @Provides method"
    )

    override fun onSuccess(value: Any?) {
        if ((target_ as FirebaseMessaging).isAutoInitEnabled) (value as s_2).startTopicsSyncIfNecessary()
    }

    /**
     * False when the preferences are absent, the key is unset, or reading throws.
     */
    fun getFlag(s: String): Boolean {
        return try {
            val sharedPreferences = target_ as SharedPreferences?
            if (sharedPreferences == null) false else sharedPreferences.getBoolean(s, false)
        } catch (e: Throwable) {
            Log.w("GmscoreFlag", "Error while reading from SharedPreferences ", e)
            false
        }
    }

    companion object {
        /**
         * Volatile so a value stored on one thread is seen by the others.
         */
        @JvmField
        @Volatile
        var instance: GenericDispatcher? = null
    }
}
