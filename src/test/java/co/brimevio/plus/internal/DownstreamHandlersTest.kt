package co.brimevio.plus.internal

import analytics.goal.GoalHandlers
import analytics.goal.GoalStore
import analytics.session.EventCommandContext
import analytics.session.EventListener
import co.brimevio.plus.analytics.messages.downstream.GoalMessageTypes
import co.brimevio.plus.messages.downstream.CommandMessage
import config.ComponentRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testsupport.TestSdk

/**
 * Downstream messages handed out by type: a parcel's new-goals message reaches the goal store
 * through the handler start-up subscribed, and a later remove-goals message takes one goal out;
 * pushed test commands send their test messages upstream, and an unknown one is only logged.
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

    @Test
    fun pushedTestCommandsSendTheirMessages() {
        val hub = TestSdk.start().messagingHub()
        val events = mutableListOf<String>()
        ComponentRegistry.instance.getComponent(EventCommandContext::class.java)!!.registry.listeners.add(object : EventListener {
            override fun onEvent(name: String) { events.add(name) }
        })
        val commands = listOf("send_event", "send_ecomm", "reboot").map { mapOf("command_id" to it) }

        hub.handleParcel(mapOf("t${CommandMessage.TYPE}" to commands), "parcel-3")
        val sent = TestSdk.await(10, { "\"name\":\"test\"" in it && "\"name\":\"TestAdmin\"" in it }) {
            TestSdk.fcmParcels(deliver = false).values.joinToString()
        }
        assertTrue(sent, "\"name\":\"test\"" in sent && "\"name\":\"TestAdmin\"" in sent)
        assertEquals(listOf("test"), events)
        assertTrue(ShadowLog.getLogs().any { "Unknown command" in it.msg && "reboot" in it.msg })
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
