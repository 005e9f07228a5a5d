package analytics

import analytics.event.MessageCategory
import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.messagestore.PendingUpstreamMessage
import app.messagestore.SendPriority
import app.threading.BrimevioSchedulers
import cache.TimeSpan
import co.brimevio.plus.analytics.messages.upstream.EventMessage
import co.brimevio.plus.dranorio.CollectorSettings
import co.brimevio.plus.dranorio.tasks.DranorioCollectionTask
import collection.Collectable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/**
 * Data collection: each collectable's collection is unique periodic work with the collectable's
 * network rule and the config's settings, and a collection sends what it collects upstream.
 */
@RunWith(RobolectricTestRunner::class)
class CollectionControllerTest {
    private val core = TestSdk.start()

    private fun collectable(id: String, requiresNetwork: Boolean) = object : Collectable(
        id, CollectorSettings(TimeSpan(1, TimeUnit.HOURS), TimeSpan(10, TimeUnit.MINUTES), SendPriority.LATE, 3),
        requiresNetwork
    ) {
        override fun collect(): Observable<PendingUpstreamMessage> =
            Observable.just(EventMessage("collected-$id", MessageCategory.CUSTOM, null))
    }

    private fun specOf(name: String) = WorkManager.getInstance(core.context()).getWorkInfosForUniqueWork(name).get().single()
        .let { WorkManagerImpl.getInstance(core.context()).workDatabase.workSpecDao().getWorkSpec(it.id.toString())!! }

    @Test
    fun collectionIsScheduledPerCollectableWithItsNetworkRuleAndConfiguredSettings() {
        val config = core.appConfig()
        config.updateLong("collectable_interval_wifi", TimeUnit.HOURS.toMillis(6))
        config.updateLong("collectable_flex_time_wifi", TimeUnit.MINUTES.toMillis(30))
        config.updateLong("collectable_max_attempts_wifi", 5)
        config.updateObject("collectable_send_priority_wifi", SendPriority::class.java, SendPriority.SOON)
        val wifi = collectable("wifi", requiresNetwork = true)
        val apps = collectable("apps", requiresNetwork = false)
        val controller = CollectionController(core.taskScheduler(), core.messagingHub(), config, listOf(wifi, apps))

        controller.scheduleCollection(wifi)
        controller.scheduleCollection(apps)

        val wifiWork = specOf("brimevio_collection_wifi")
        assertEquals(NetworkType.CONNECTED, wifiWork.constraints.requiredNetworkType)
        assertEquals(TimeUnit.HOURS.toMillis(6), wifiWork.intervalDuration)
        assertEquals(TimeUnit.MINUTES.toMillis(30), wifiWork.flexDuration)
        assertEquals(5, wifiWork.input.getInt(DranorioCollectionTask.DATA_MAX_ATTEMPTS, 0))
        val appsWork = specOf("brimevio_collection_apps")
        assertEquals(NetworkType.NOT_REQUIRED, appsWork.constraints.requiredNetworkType)
        assertEquals(TimeUnit.HOURS.toMillis(1), appsWork.intervalDuration)
        assertEquals(3, appsWork.input.getInt(DranorioCollectionTask.DATA_MAX_ATTEMPTS, 0))

        // A run (DranorioCollectionTask) queues what is collected upstream with the configured priority.
        controller.collect("wifi").blockingAwait()
        controller.collect("apps").blockingAwait()
        val hub = core.messagingHub()
        val deadline = System.currentTimeMillis() + 5000
        var queued = emptyMap<String, SendPriority>()
        while (queued.size < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            queued = Single.fromCallable {
                (hub.messageStore.pendingMessages + hub.messageStore.newMessages)
                    .associate { (it.message as EventMessage).name to it.sendPriority }
            }.subscribeOn(BrimevioSchedulers.brimevioThread).blockingGet()
        }
        assertEquals(mapOf("collected-wifi" to SendPriority.SOON, "collected-apps" to SendPriority.LATE), queued)
    }
}
