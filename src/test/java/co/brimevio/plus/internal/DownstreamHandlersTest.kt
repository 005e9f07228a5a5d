package co.brimevio.plus.internal

import analytics.goal.GoalHandlers
import analytics.goal.GoalStore
import co.brimevio.plus.analytics.messages.downstream.GoalMessageTypes
import config.ComponentRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/**
 * Downstream messages handed out by type: a parcel's new-goals message reaches the goal store
 * through the handler start-up subscribed, and a later remove-goals message takes one goal out.
 */
@RunWith(RobolectricTestRunner::class)
class DownstreamHandlersTest {

    @Test
    fun goalMessagesInParcelsChangeTheGoalStore() {
        val hub = TestSdk.start().messagingHub()
        val store = ComponentRegistry.instance.getComponent(GoalHandlers::class.java)!!.store
        val goal = { name: String -> mapOf("goal_type" to "ACTIVITY_REACH", "name" to name, "activity" to "MainActivity") }

        hub.handleParcel(
            mapOf("t${GoalMessageTypes.NEW_GOALS}" to mapOf("primary_goals" to listOf(goal("signup")), "secondary_goals" to listOf(goal("buy")))),
            "parcel-1"
        )
        assertEquals(listOf("signup", "buy"), awaitGoals(store, 2))

        hub.handleParcel(mapOf("t${GoalMessageTypes.REMOVE_GOALS}" to mapOf("goal_names" to listOf("signup"))), "parcel-2")
        assertEquals(listOf("buy"), awaitGoals(store, 1))
    }

    /**
     * The names of the store's goals once [count] goals and their runtime data are there: the
     * handlers run on the SDK thread and then on a CPU thread, so the store is polled.
     */
    private fun awaitGoals(store: GoalStore, count: Int): List<String> {
        val deadline = System.currentTimeMillis() + 5000
        fun names() = store.definedGoals.toList().map { it.name }
        while (System.currentTimeMillis() < deadline) {
            TestSdk.drainSdkThread()
            if (names().size == count && store.definedGoalsDataSet.keys.map { it.name }.sorted() == names().sorted()) break
            Thread.sleep(20)
        }
        return names()
    }
}
