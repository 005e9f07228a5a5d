package testsupport

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.threading.BrimevioSchedulers
import co.brimevio.plus.internal.BrimevioInitializer
import core.CoreComponent
import io.reactivex.Completable
import java.util.concurrent.Executor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Starts the SDK for a test as the app's start-up does, on a WorkManager that runs its work at
 * once on the calling thread (WorkManager's own state outlives a test, so each test gets a fresh
 * one).
 */
object TestSdk {
    private val direct = Executor { it.run() }

    fun start(): CoreComponent {
        val app = RuntimeEnvironment.getApplication() as Application
        // A validated internet connection, so work that needs the network runs.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val configuration = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct)
            .setDefaultProcessName(Application.getProcessName()).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(direct), true))
        return BrimevioInitializer().create(app)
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

    /** Waits until the work queued on the SDK's thread before this call has run. */
    fun drainSdkThread() {
        Completable.complete().subscribeOn(BrimevioSchedulers.brimevioThread).blockingAwait()
    }
}
