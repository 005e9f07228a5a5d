package testsupport

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.threading.BrimevioSchedulers
import co.brimevio.plus.fcm.FcmService
import co.brimevio.plus.internal.BrimevioInitializer
import com.google.firebase.FirebaseApp
import core.CoreComponent
import io.reactivex.Completable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Starts the SDK for a test as the app's start-up does, on the host that a device gives it.
 */
object TestSdk {
    private val direct = Executor { it.run() }
    private val workers = Executors.newCachedThreadPool()
    private val enqueued = CopyOnWriteArrayList<Pair<String, WorkSpec>>()

    /**
     * The host as a device gives it to the app's process: a validated internet connection, so
     * work that needs the network runs; a WorkManager that schedules its work at once on the
     * calling thread and runs it on a thread of its own (WorkManager's own state outlives a test,
     * so each test gets a fresh one, which start-up's WorkManagerInitializer then keeps, and which
     * records the work enqueued on it); and no Firebase app left from an earlier test.
     */
    fun prepareHost(): Application {
        val app = RuntimeEnvironment.getApplication() as Application
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val configuration = Configuration.Builder().setExecutor(workers).setTaskExecutor(direct)
            .setDefaultProcessName(Application.getProcessName()).build()
        enqueued.clear()
        WorkManagerImpl.setDelegate(object : WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(direct), true) {
            override fun enqueueUniqueWork(name: String, policy: ExistingWorkPolicy, work: List<OneTimeWorkRequest>): Operation {
                work.forEach { enqueued += name to it.workSpec }
                return super.enqueueUniqueWork(name, policy, work)
            }
        })
        FirebaseApp.clearInstancesForTest()
        return app
    }

    fun start(): CoreComponent = BrimevioInitializer().create(prepareHost())

    /**
     * Starts the app's process as a device does: on the host, the manifest's start-up provider
     * runs (Robolectric creates no manifest providers by itself), which starts the SDK. A new
     * process has none of androidx.startup's static record of what it started, which would
     * otherwise hand back an earlier test's SDK.
     */
    fun startProcess() {
        prepareHost()
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "org.talrinor.bn.arq.androidx-startup")
    }

    /**
     * Reads [value] until [done] holds or [seconds] have passed, running the SDK's and the main
     * thread's queued work in between; gives the last value read.
     */
    fun <T> await(seconds: Int = 5, done: (T) -> Boolean, value: () -> T): T {
        val deadline = System.currentTimeMillis() + seconds * 1000
        var current = value()
        while (!done(current) && System.currentTimeMillis() < deadline) {
            drainSdkThread()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            current = value()
        }
        return current
    }

    /**
     * Plays Play services' part in FCM's upstream sends, which can't run here: the parcels that
     * FCM handed to it (its recorded SEND broadcasts), by parcel id, each as the parcel's JSON;
     * with [deliver], each is answered as delivered, as FcmService hears it from Play services.
     */
    fun fcmParcels(deliver: Boolean = true): Map<String, String> =
        shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .filter { it.action == "com.google.android.gcm.intent.SEND" }
            .map { it.extras!! }
            .associate { extras ->
                val id = extras.getString("google.message_id")!!
                if (deliver) FcmService().onMessageSent(id)
                // The parcel's id as text, its message lists as the JSON text that FCM carried.
                id to extras.keySet().filter { it == "message_id" || it.matches(Regex("t\\d+")) }
                    .joinToString(",", "{", "}") { key ->
                        "\"$key\":" + extras.getString(key).let { if (key == "message_id") "\"$it\"" else it }
                    }
            }

    /**
     * The initial delays of the unique work [name] enqueued since the host was prepared, in order.
     * Unlike WorkManager's own record of the work, which the next REPLACE of the name deletes,
     * these last.
     */
    fun enqueuedDelays(name: String): List<Long> = enqueued.filter { it.first == name }.map { it.second.initialDelay }

    /** Waits until the work queued on the SDK's thread before this call has run. */
    fun drainSdkThread() {
        Completable.complete().subscribeOn(BrimevioSchedulers.brimevioThread).blockingAwait()
    }
}

/**
 * WorkManager as each process has its own: a process that has ended reaches none, as
 * WorkManager.getInstance fails where it is not initialised. An earlier test's SDK, whose timers
 * still run on the shared scheduler threads, so schedules nothing on a later test's host.
 * robolectric.properties names it for every test.
 */
@Implements(WorkManagerImpl::class)
class ShadowWorkManagerImpl {
    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(context: Context): WorkManagerImpl {
            check(context.applicationContext === RuntimeEnvironment.getApplication()) { "WorkManager is not initialized in this process" }
            return WorkManagerImpl.getInstance() ?: throw IllegalStateException("WorkManager is not initialized")
        }
    }
}
