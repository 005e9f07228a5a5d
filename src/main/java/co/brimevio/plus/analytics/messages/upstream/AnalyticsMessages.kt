package co.brimevio.plus.analytics.messages.upstream

import analytics.event.MessageCategory
import analytics.goal.GoalJson
import analytics.goaltype.GoalType
import app.messagestore.JsonMessageBase
import co.brimevio.plus.analytics.goal.ViewGoal
import co.brimevio.plus.analytics.session.SessionActivity
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import analytics.session.SessionFlowJson
import co.brimevio.plus.utils.moshi.long
import co.brimevio.plus.utils.moshi.requireString
import co.brimevio.plus.utils.moshi.string

/** Upstream message types of the analytics module. */
object AnalyticsMessageTypes {
    const val SESSION_INFO = 25
    const val GOAL_REACHED = 26
    const val EVENT = 27
    const val ECOMMERCE = 28
}

/**
 * Reports a reached goal: the values of its view goals ([viewGoalValues], keyed by view, activity
 * and fragment), the view goals that could not be read, and the activity and fragment funnels.
 */
class GoalReachedMessage(
    val sessionId: String,
    val goalType: GoalType,
    val activityName: String,
    val viewGoalValues: Map<String, String?>,
    val erroredViewGoals: List<ViewGoal>,
    activityFunnel: List<String>,
    fragmentFunnel: List<String>
) : JsonMessageBase<GoalReachedMessage>(AnalyticsMessageTypes.GOAL_REACHED, { GoalReachedAdapter }) {
    /** The funnels as they were when the goal was reached (callers pass the live GoalRegistry lists). */
    val activityFunnel: List<String> = activityFunnel.toList()
    val fragmentFunnel: List<String> = fragmentFunnel.toList()

    private object GoalReachedAdapter : MapJsonAdapter<GoalReachedMessage>() {
        override fun toMap(value: GoalReachedMessage): Map<String, Any?> = linkedMapOf(
            "session_id" to value.sessionId,
            "goal_type" to value.goalType.name,
            "activity" to value.activityName,
            "view_goals" to value.viewGoalValues,
            "view_goals_with_error" to value.erroredViewGoals.map(GoalJson::viewGoalToMap),
            "activity_funnel" to value.activityFunnel,
            "fragment_funnel" to value.fragmentFunnel
        )

        @Suppress("UNCHECKED_CAST")
        override fun fromMap(map: Map<String, Any?>) = GoalReachedMessage(
            map.requireString("session_id"),
            GoalType.valueOf(map.requireString("goal_type")),
            map.requireString("activity"),
            map["view_goals"] as Map<String, String?>? ?: emptyMap(),
            GoalJson.viewGoals(mapOf("view_goals" to map["view_goals_with_error"])),
            map["activity_funnel"] as List<String>? ?: emptyList(),
            map["fragment_funnel"] as List<String>? ?: emptyList()
        )
    }
}

/** A custom analytics event named [name]. */
class EventMessage(
    val name: String,
    val action: MessageCategory,
    val data: Map<String, Any?>?
) : JsonMessageBase<EventMessage>(AnalyticsMessageTypes.EVENT, { EventAdapter }) {
    private object EventAdapter : MapJsonAdapter<EventMessage>() {
        override fun toMap(value: EventMessage): Map<String, Any?> =
            linkedMapOf("name" to value.name, "action" to value.action.name.lowercase(), "data" to value.data)

        @Suppress("UNCHECKED_CAST")
        override fun fromMap(map: Map<String, Any?>) = EventMessage(
            map.requireString("name"), MessageCategory.valueOf(map.requireString("action").uppercase()),
            map["data"] as Map<String, Any?>?
        )
    }
}

/** A purchase of [quantity] items of [name] in [category] at [price]. */
class EcommerceMessage(
    val name: String,
    val price: Double,
    val category: String?,
    val quantity: Long?
) : JsonMessageBase<EcommerceMessage>(AnalyticsMessageTypes.ECOMMERCE, { EcommerceAdapter }) {
    private object EcommerceAdapter : MapJsonAdapter<EcommerceMessage>() {
        override fun toMap(value: EcommerceMessage): Map<String, Any?> = linkedMapOf(
            "name" to value.name, "price" to value.price, "category" to value.category, "quantity" to value.quantity
        )

        override fun fromMap(map: Map<String, Any?>) = EcommerceMessage(
            map.requireString("name"), (map["price"] as Number).toDouble(), map.string("category"), map.long("quantity")
        )
    }
}

/**
 * A session fragment visit in the form sent upstream: its time span and the nested flows.
 */
class SessionFragmentMessageWrapper(
    val name: String,
    val startTime: Long,
    val endTime: Long,
    val fragmentFlows: Map<String, List<SessionFragmentMessageWrapper>>
)

/**
 * Sent when a session ends: its id, the app version and the flow of the activities visited, each
 * with its fragment flows.
 */
class SessionInfoMessage(
    val sessionId: String,
    val appVersion: String?,
    val sessionFlow: List<SessionActivity>
) : JsonMessageBase<SessionInfoMessage>(AnalyticsMessageTypes.SESSION_INFO, { SessionInfoAdapter }) {
    private object SessionInfoAdapter : MapJsonAdapter<SessionInfoMessage>() {
        override fun toMap(value: SessionInfoMessage): Map<String, Any?> = linkedMapOf(
            "session_id" to value.sessionId,
            "app_version" to value.appVersion,
            "session_flow" to SessionFlowJson.toJsonValue(value.sessionFlow)
        )

        override fun fromMap(map: Map<String, Any?>) = SessionInfoMessage(
            map.requireString("session_id"), map.string("app_version"), SessionFlowJson.fromJsonValue(map["session_flow"])
        )
    }
}
