/*
 * Both tests drive a plain Robolectric activity through its lifecycle and read the
 * SessionFlowManager that TestSdk.start registered, draining the SDK thread after each step
 * because the flow is updated there. The end detector is inspected as unique work, with its
 * initial delay read from the WorkSpec table. The second test shortens the threshold and idles the
 * main looper so a real detector run ends the session.
 */
package app.di

import android.app.Activity
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.threading.BrimevioSchedulers
import co.brimevio.plus.analytics.messages.upstream.SessionInfoMessage
import config.ComponentRegistry
import core.CoreComponent
import io.reactivex.Single
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestSdk

/**
 * The session flow as the SDK's start-up feeds it from the activity lifecycle: visits with their
 * durations, the session-end detection scheduled on pause and cancelled on resume, and the end of
 * a session.
 */
@RunWith(RobolectricTestRunner::class)
class SessionFlowTest {
    /**
     * Each test instance starts its own SDK before flow is looked up in the registry.
     */
    private val core: CoreComponent = TestSdk.start()
    private val flow = ComponentRegistry.instance.getComponent(SessionFlowManager::class.java)!!

    /**
     * lastOrNull takes the newest instance, so after a cancel and a later pause the check sees the
     * new schedule.
     */
    private fun endDetector(): WorkInfo? = WorkManager.getInstance(core.context())
        .getWorkInfosForUniqueWork(END_DETECTOR).get().lastOrNull()

    /**
     * The delay the detector was enqueued with, in milliseconds.
     */
    private fun delayOf(work: WorkInfo) =
        WorkManagerImpl.getInstance(core.context()).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.initialDelay

    @Test
    fun resumeAndPauseRecordTheVisitAndPauseSchedulesTheSessionEndUntilTheNextResume() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        TestSdk.drainSdkThread()
        assertEquals(listOf("Activity"), flow.activities.map { it.name })
        // Gives the visit a measurable duration for the >= 30 check after the pause.
        Thread.sleep(30)
        activity.pause()
        TestSdk.drainSdkThread()
        assertTrue(flow.activities.single().duration >= 30)
        // With no threshold configured the session ends 8 hours after the app was left.
        val scheduled = endDetector()!!
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.state)
        assertEquals(Duration.ofHours(8).toMillis(), delayOf(scheduled))

        activity.resume()
        TestSdk.drainSdkThread()
        assertEquals(WorkInfo.State.CANCELLED, endDetector()!!.state)
        // The resume counts as a second visit.
        assertEquals(2, flow.activities.size)

        // A configured 1 800 000 ms (30 minutes) replaces the 8-hour default on the next pause.
        core.appConfig().updateLong("session_end_threshold", 1_800_000L)
        activity.pause()
        assertEquals(1_800_000L, delayOf(endDetector()!!))
    }

    @Test
    fun sessionEndSendsTheFlowUpstreamAndStartsANewSession() {
        // 200 ms lets the detector become due well within the loop's 5 s limit.
        core.appConfig().updateLong("session_end_threshold", 200L)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        TestSdk.drainSdkThread()
        // Captured before the pause so the loop can see the switch to a new session id.
        val endedId = flow.sessionIdProvider.sessionId
        activity.pause()
        TestSdk.drainSdkThread()

        // The detector runs once the threshold has passed (WorkManager waits on the main looper).
        val deadline = System.currentTimeMillis() + 5000
        while (flow.sessionIdProvider.sessionId == endedId && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            // Each pass advances the main looper by one second of simulated time, letting
            // WorkManager's delayed start of the detector come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertNotEquals(endedId, flow.sessionIdProvider.sessionId)
        assertTrue(flow.activities.isEmpty())
        val hub = core.messagingHub()
        // The session message is stored asynchronously, on the SDK thread.
        val sent = TestSdk.await(5, { it.isNotEmpty() }) {
            Single.fromCallable { (hub.messageStore.pendingMessages + hub.messageStore.newMessages).map { it.message } }
                .subscribeOn(BrimevioSchedulers.brimevioThread).blockingGet()
                .filterIsInstance<SessionInfoMessage>()
        }.single()
        // The stored message keeps the ended session's id and its visit, although the flow itself
        // was emptied above.
        assertEquals(endedId, sent.sessionId)
        assertEquals(listOf("Activity"), sent.sessionFlow.map { it.name })
    }

    private companion object {
        const val END_DETECTOR = "brimevio_session_end_detector"
    }
}
