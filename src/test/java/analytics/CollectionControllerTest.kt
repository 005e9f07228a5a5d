/*
 * Starts the SDK, pushes a schedule-collection parcel and reads the resulting unique periodic work
 * straight from WorkManager's database to compare it with the collectable's settings. It then
 * forces runs by back-dating the work's last enqueue time and calling WorkManager's schedulers.
 * The local helpers spec and runPeriod close over the started core and the work found after the
 * push, so they can only be used once the work exists.
 */
package analytics

import androidx.work.WorkManager
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import app.messagestore.SendPriority
import app.support.SupportUtils
import app.threading.BrimevioSchedulers
import co.brimevio.plus.dranorio.messages.downstream.DranorioMessageTypes
import co.brimevio.plus.dranorio.messages.upstream.ConstantDataMessage
import co.brimevio.plus.dranorio.tasks.DranorioCollectionTask
import config.ComponentRegistry
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/**
 * Data collection as a push starts it: a schedule-collection message schedules the app's
 * collectable as periodic work with its settings; a run sends the constant data upstream, and the
 * next run, with nothing changed, sends nothing.
 */
@RunWith(RobolectricTestRunner::class)
class CollectionControllerTest {

    @Test
    fun scheduleCollectionPushSendsTheConstantDataOnceWhileItIsUnchanged() {
        val core = TestSdk.start()
        val config = core.appConfig()
        // Set before the push so the constant data from the runs below goes out as IMMEDIATE and
        // appears among the FCM parcels within the 5 s wait.
        config.updateObject("collectable_send_priority_constant_data", SendPriority::class.java, SendPriority.IMMEDIATE)
        // single() fails unless the controller holds exactly one collectable; its id names the
        // unique work.
        val collectable = ComponentRegistry.instance.getComponent(CollectionController::class.java)!!.collectables.values.single()
        // Returns null until the push has enqueued the work, and also when several instances
        // exist, because of singleOrNull.
        fun spec(): WorkSpec? = WorkManager.getInstance(core.context()).getWorkInfosForUniqueWork("brimevio_collection_${collectable.id}")
            .get().singleOrNull()?.let { WorkManagerImpl.getInstance(core.context()).workDatabase.workSpecDao().getWorkSpec(it.id.toString()) }

        core.messagingHub().handleParcel(mapOf("t${DranorioMessageTypes.SCHEDULE_COLLECTION}" to emptyMap<String, Any>()), "parcel-1")
        val settings = SupportUtils.getCollectableSettings(config, collectable)
        // The push is handled asynchronously, so spec() is polled for up to 5 s.
        val work = TestSdk.await(5, { it != null }) { spec() }!!
        assertEquals(settings.repeatInterval.toMillis(), work.intervalDuration)
        assertEquals(settings.flexTime.toMillis(), work.flexDuration)
        assertEquals(settings.maxAttempts, work.input.getInt(DranorioCollectionTask.DATA_MAX_ATTEMPTS, 0))

        // A period passes (its run is due now), and WorkManager runs the work.
        fun runPeriod(count: Int) {
            val workManager = WorkManagerImpl.getInstance(core.context())
            // Moving the last enqueue time back by one full interval makes the next run due now,
            // so schedule starts it without a real wait.
            workManager.workDatabase.workSpecDao().setLastEnqueuedTime(work.id, System.currentTimeMillis() - work.intervalDuration)
            Schedulers.schedule(workManager.configuration, workManager.workDatabase, workManager.schedulers)
            // periodCount grows by one per finished run, so reaching count confirms this period
            // ran.
            assertEquals(count, TestSdk.await(5, { it?.periodCount == count }) { spec() }!!.periodCount)
        }
        runPeriod(1)
        // deliver = false reads the parcels given to FCM without confirming them, so the message
        // stays pending for the count below.
        val sent = TestSdk.await(5, { it.isNotEmpty() }) { TestSdk.fcmParcels(deliver = false) }.values.single()
        assertTrue(sent, sent.contains("\"t${ConstantDataMessage.TYPE}\":[{\"app\":{\"package_name\":\"${core.context().packageName}\""))
        runPeriod(2)
        // The store holds only the first copy, still waiting for FCM's answer.
        TestSdk.drainSdkThread()
        val hub = core.messagingHub()
        // The store is read on the SDK thread; a total of 1 shows the second run added nothing.
        assertEquals(1, Single.fromCallable { hub.messageStore.pendingMessages.size + hub.messageStore.newMessages.size }
            .subscribeOn(BrimevioSchedulers.brimevioThread).blockingGet())
    }
}
