/*
 * Goals enter in two ways: typed messages handed straight to the handlers, and raw t29 parcels
 * pushed through the messaging hub; each test then waits for the goal store before starting
 * activities or fragments. Reached goals are read back from the upstream message store on the SDK
 * thread and filtered to GoalReachedMessage. GoalActivity and GoalFragment provide the container
 * id and button id that the fragment, view and button goals name.
 */
package app.handlers

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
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
import org.robolectric.Shadows.shadowOf
import org.talrinor.bn.arq.R
import testsupport.TestSdk

/**
 * Analytics goals: new-goals and remove-goals messages update the goal store; resuming the
 * activity of an activity-reach goal or the fragment of a fragment-reach goal, or clicking the
 * button of a button-click goal, reports the goal upstream.
 */
@RunWith(RobolectricTestRunner::class)
class GoalEventsTest {
    /**
     * Each test instance starts its own SDK; the handlers and their store come from the registry
     * after that start.
     */
    private val core: CoreComponent = TestSdk.start()
    private val handlers = ComponentRegistry.instance.getComponent(GoalHandlers::class.java)!!
    /**
     * Ties this start's messaging hub to the handlers, so messages invoked through it update the
     * same store.
     */
    private val goals = GoalComponents(core.messagingHub(), handlers)
    private val store = handlers.store

    /**
     * Polls every 20 ms for up to 5 s and returns the condition's last value, so callers assert on
     * the result instead of failing here on timeout.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return condition()
    }

    /**
     * Runs on the SDK thread, where the store is read; pending messages come first, then new ones,
     * each unwrapped to its upstream message.
     */
    private fun sentUpstream(): List<UpstreamMessage> {
        val hub = core.messagingHub()
        return Single.fromCallable { (hub.messageStore.pendingMessages + hub.messageStore.newMessages).map { it.message } }
            .subscribeOn(BrimevioSchedulers.brimevioThread).blockingGet()
    }

    @Test
    fun newGoalsAreStoredOncePerNameAndKeptAcrossRestartsAndRemoveGoalsDropsThem() {
        val message = NewGoalMessage(listOf(ActivityReachGoal("signup", "Activity")), listOf(ActivityReachGoal("other", "Other")))
        MultiEventHandler(goals, 0).invoke(message)
        // Two goals in one message, each stored under its own name.
        assertTrue(waitFor { store.definedGoalsDataSet.size == 2 })
        // A goal sent again replaces the stored one.
        MultiEventHandler(goals, 0).invoke(NewGoalMessage(listOf(ActivityReachGoal("signup", "Activity"), ActivityReachGoal("third", "Third"))))
        assertTrue(waitFor { store.definedGoalsDataSet.size == 3 })
        val names = listOf("other", "signup", "third")
        // The list, the data-set keys and a newly built GoalStore over the same context must all
        // agree, so the goals are both in memory and persisted.
        assertEquals(names, store.definedGoals.map { it.name }.sorted())
        assertEquals(names, store.definedGoalsDataSet.keys.map { it.name }.sorted())
        assertEquals(names, GoalStore(core.context(), core.moshi()).definedGoals.map { it.name }.sorted())

        // Removal goes through MiscEventHandler and takes a set of goal names.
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
        // Waits until the goal is stored as ActivityReachGoalData, so the activity created next is
        // matched against it.
        assertTrue(waitFor { store.definedGoalsDataSet.keys.any { it is ActivityReachGoalData } })

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        TestSdk.drainSdkThread()
        // setup() resumes the activity, which produces the first report.
        assertTrue(waitFor { reached().isNotEmpty() })
        // A later visit reaches it again; the first report keeps the funnel it was reached with.
        activity.pause().resume()
        assertTrue(waitFor { reached().size == 2 })

        // Destructuring fails unless at least two reports exist; they come in the order
        // sentUpstream returns them.
        val (first, second) = reached()
        val session = ComponentRegistry.instance.getComponent(SessionFlowManager::class.java)!!
        assertEquals(session.sessionIdProvider.sessionId, first.sessionId)
        assertEquals(GoalType.ACTIVITY_REACH, first.goalType)
        assertEquals("Activity", first.activityName)
        assertEquals(listOf("Activity"), first.activityFunnel)
        assertEquals(listOf("Activity", "Activity"), second.activityFunnel)
    }

    private fun reached() = sentUpstream().filterIsInstance<GoalReachedMessage>()

    /** An activity that shows a GoalFragment in its container "videoLayout". */
    class GoalActivity : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The container gets the id named "videoLayout" in fragment goals, and commitNow adds
            // the fragment before onCreate returns, so it is in place when the activity resumes.
            setContentView(FrameLayout(this).apply { id = R.id.videoLayout })
            supportFragmentManager.beginTransaction().add(R.id.videoLayout, GoalFragment()).commitNow()
        }
    }

    /** A fragment that is one button, "loading", labelled "Go", whose own listener counts its clicks. */
    class GoalFragment : Fragment() {
        var ownClicks = 0
        /**
         * The click test checks this counter to show the goal leaves the button's own listener
         * working.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            Button(requireContext()).apply { id = R.id.loading; text = "Go"; setOnClickListener { ownClicks++ } }
    }

    /**
     * Names GoalFragment by its canonical class name inside the videoLayout container; shared by
     * the fragment goal, its view goal and the button goal.
     */
    private val fragmentInfo = mapOf("actual_name" to GoalFragment::class.java.canonicalName, "id" to "videoLayout")

    /** Pushes a new-goals message (t29) with [goals] and waits until they are stored. */
    private fun pushGoal(vararg goals: Map<String, Any>) {
        // Each goal map gets "activity" set to GoalActivity before the parcel is handled.
        core.messagingHub().handleParcel(mapOf("t29" to mapOf("primary_goals" to goals.map { it + ("activity" to "GoalActivity") })))
        // Comparing the store size with the number of goals pushed relies on the store holding
        // nothing else before the push.
        assertTrue(waitFor { store.definedGoalsDataSet.size == goals.size })
    }

    @Test
    fun resumingTheGoalFragmentSendsItsReachedGoalWithSessionFunnelAndTheViewGoalsInTheFragment() {
        GoalRegistry.activityGoals.clear() // as in a new process
        // The fragment's goal and its activity's goal each hold when the fragment's button reads "Go".
        val buttonText = mapOf("view_type" to "TEXT", "view_id" to "loading", "activity" to "GoalActivity",
            "fragment_info" to fragmentInfo, "target_values" to listOf(mapOf("value" to "Go")))
        // Both goals carry the same TEXT view goal, matched on the button's view id within the
        // fragment.
        pushGoal(mapOf("goal_type" to "FRAGMENT_REACH", "name" to "seen", "fragment_info" to fragmentInfo, "view_goals" to listOf(buttonText)),
            mapOf("goal_type" to "ACTIVITY_REACH", "name" to "visit", "view_goals" to listOf(buttonText)))
        Robolectric.buildActivity(GoalActivity::class.java).setup()

        // Waits up to 5 s for both reports; the next line fails if fewer arrived.
        val both = TestSdk.await(5, { it.size == 2 }) { reached() }
        assertEquals(2, both.size)
        for (goal in both) {
            // Each report holds the button's text as its only view-goal value and no errored view
            // goals.
            assertEquals(listOf("Go"), goal.viewGoalValues.values.toList())
            assertTrue(goal.erroredViewGoals.isEmpty())
        }
        val reached = both.single { it.goalType == GoalType.FRAGMENT_REACH }
        val session = ComponentRegistry.instance.getComponent(SessionFlowManager::class.java)!!
        assertEquals(session.sessionIdProvider.sessionId, reached.sessionId)
        assertEquals(GoalType.FRAGMENT_REACH, reached.goalType)
        // The activity funnel uses the activity's simple name, while the fragment funnel uses the
        // fragment's canonical name.
        assertEquals(listOf("GoalActivity"), reached.activityFunnel)
        assertEquals(listOf(GoalFragment::class.java.canonicalName), reached.fragmentFunnel)
    }

    @Test
    fun aClickOnTheGoalButtonSendsItsGoalAndRunsTheButtonsOwnListener() {
        pushGoal(mapOf("goal_type" to "BUTTON_CLICK", "name" to "clicked", "button_id" to "loading", "fragment_info" to fragmentInfo))
        // setup() runs the whole lifecycle, so the fragment added in onCreate is the single
        // fragment here.
        val fragment = Robolectric.buildActivity(GoalActivity::class.java).setup().get()
            .supportFragmentManager.fragments.single() as GoalFragment
        // The activity's and the fragment's resume each set the button's listener, once.
        TestSdk.drainSdkThread()
        // Draining the SDK thread and then the main looper lets the listener set on resume reach
        // the button before the click.
        shadowOf(Looper.getMainLooper()).idle()
        fragment.requireView().performClick()

        val reached = TestSdk.await(5, { it.isNotEmpty() }) { reached() }
        // One own click shows the goal's listener passed the click on to the button's listener.
        assertEquals(1, fragment.ownClicks)
        assertEquals(GoalType.BUTTON_CLICK, reached.single().goalType)

        // A button that has no click listener of its own gets the goal's listener as well.
        val bare = Robolectric.buildActivity(GoalActivity::class.java).create().start()
        val button = bare.get().supportFragmentManager.fragments.single().requireView()
        button.setOnClickListener(null)
        bare.resume()
        TestSdk.drainSdkThread()
        shadowOf(Looper.getMainLooper()).idle()
        button.performClick()
        // A second report shows the bare button's click was reported as well.
        assertEquals(2, TestSdk.await(5, { it.size == 2 }) { reached() }.size)
    }
}
