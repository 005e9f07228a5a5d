package app.handlers

import android.app.Activity
import analytics.goal.ActivityReachGoalData
import analytics.goal.GoalHandlers
import analytics.goal.GoalRegistry
import analytics.goal.GoalStore
import analytics.goaltype.GoalType
import app.di.SessionFlowManager
import app.threading.BrimevioSchedulers
import co.brimevio.plus.analytics.goal.ActivityReachGoal
import co.brimevio.plus.analytics.messages.downstream.NewGoalMessage
import co.brimevio.plus.analytics.messages.downstream.RemoveGoalMessage
import co.brimevio.plus.analytics.messages.upstream.GoalReachedMessage
import co.brimevio.plus.messaging.UpstreamMessage
import config.ComponentRegistry
import core.CoreComponent
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/**
 * Analytics goals: new-goals and remove-goals messages update the goal store, and resuming the
 * activity of an activity-reach goal reports it upstream.
 */
@RunWith(RobolectricTestRunner::class)
class GoalEventsTest {
    private val core: CoreComponent = TestSdk.start()
    private val handlers = ComponentRegistry.instance.getComponent(GoalHandlers::class.java)!!
    private val goals = GoalComponents(core.messagingHub(), handlers)
    private val store = handlers.store

    private fun waitFor(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return condition()
    }

    private fun sentUpstream(): List<UpstreamMessage> {
        val hub = core.messagingHub()
        return Single.fromCallable { (hub.messageStore.pendingMessages + hub.messageStore.newMessages).map { it.message } }
            .subscribeOn(BrimevioSchedulers.brimevioThread).blockingGet()
    }

    @Test
    fun newGoalsAreStoredOncePerNameAndKeptAcrossRestartsAndRemoveGoalsDropsThem() {
        val message = NewGoalMessage(listOf(ActivityReachGoal("signup", "Activity")), listOf(ActivityReachGoal("other", "Other")))
        MultiEventHandler(goals, 0).invoke(message)
        assertTrue(waitFor { store.definedGoalsDataSet.size == 2 })
        // A goal sent again replaces the stored one.
        MultiEventHandler(goals, 0).invoke(NewGoalMessage(listOf(ActivityReachGoal("signup", "Activity"), ActivityReachGoal("third", "Third"))))
        assertTrue(waitFor { store.definedGoalsDataSet.size == 3 })
        val names = listOf("other", "signup", "third")
        assertEquals(names, store.definedGoals.map { it.name }.sorted())
        assertEquals(names, store.definedGoalsDataSet.keys.map { it.name }.sorted())
        assertEquals(names, GoalStore(core.context(), core.moshi()).definedGoals.map { it.name }.sorted())

        MiscEventHandler(goals, 0).invoke(RemoveGoalMessage(setOf("signup", "third")))
        assertTrue(waitFor { store.definedGoals.size == 1 })
        assertEquals(listOf("other"), store.definedGoalsDataSet.keys.map { it.name })
        // Removed goals stay removed after a restart.
        assertEquals(listOf("other"), GoalStore(core.context(), core.moshi()).definedGoals.map { it.name })
    }

    @Test
    fun resumingTheGoalActivitySendsTheReachedGoalWithSessionAndFunnelAsTheyWere() {
        GoalRegistry.activityGoals.clear() // as in a new process
        MultiEventHandler(goals, 0).invoke(NewGoalMessage(listOf(ActivityReachGoal("visit", "Activity"))))
        assertTrue(waitFor { store.definedGoalsDataSet.keys.any { it is ActivityReachGoalData } })

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        TestSdk.drainSdkThread()
        assertTrue(waitFor { reached().isNotEmpty() })
        // A later visit reaches it again; the first report keeps the funnel it was reached with.
        activity.pause().resume()
        assertTrue(waitFor { reached().size == 2 })

        val (first, second) = reached()
        val session = ComponentRegistry.instance.getComponent(SessionFlowManager::class.java)!!
        assertEquals(session.sessionIdProvider.sessionId, first.sessionId)
        assertEquals(GoalType.ACTIVITY_REACH, first.goalType)
        assertEquals("Activity", first.activityName)
        assertEquals(listOf("Activity"), first.activityFunnel)
        assertEquals(listOf("Activity", "Activity"), second.activityFunnel)
    }

    private fun reached() = sentUpstream().filterIsInstance<GoalReachedMessage>()
}
