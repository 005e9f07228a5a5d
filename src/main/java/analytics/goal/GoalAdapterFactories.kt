/*
 * Converts server goal JSON to and from the three concrete goal types through MapJsonAdapter
 * subclasses, which receive an already decoded map and hand back a map to write. Each factory's
 * fromMap reads the shared "name" and "activity" fields and delegates view goals and fragment info
 * to GoalJson. Every toMap calls GoalJson.goalToMap, which picks the subtype's extra fields by
 * type. None of these maps holds a "goal_type" key.
 */
package analytics.goal

import analytics.types.ViewGoalType
import co.brimevio.plus.analytics.goal.ActivityReachGoal
import co.brimevio.plus.analytics.goal.ButtonClickGoal
import co.brimevio.plus.analytics.goal.FragmentReachGoal
import co.brimevio.plus.analytics.goal.GoalMessageFragmentInfo
import co.brimevio.plus.analytics.goal.ViewGoal
import co.brimevio.plus.analytics.goal.ViewGoalTargetValue
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import co.brimevio.plus.utils.moshi.bool
import co.brimevio.plus.utils.moshi.requireString
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/** Adapter of [ActivityReachGoal]; its "goal_type" label is read and written by the runtime factory. */
object ActivityReachGoalAdapterFactory : (Moshi) -> JsonAdapter<ActivityReachGoal> {
    override fun invoke(moshi: Moshi): JsonAdapter<ActivityReachGoal> = object : MapJsonAdapter<ActivityReachGoal>() {
        override fun fromMap(map: Map<String, Any?>) =
            ActivityReachGoal(map.requireString("name"), map.requireString("activity"), GoalJson.viewGoals(map))

        override fun toMap(value: ActivityReachGoal) = GoalJson.goalToMap(value)
    }
}

/** Adapter of [FragmentReachGoal]. */
object FragmentReachGoalAdapterFactory : (Moshi) -> JsonAdapter<FragmentReachGoal> {
    override fun invoke(moshi: Moshi): JsonAdapter<FragmentReachGoal> = object : MapJsonAdapter<FragmentReachGoal>() {
        // Here "fragment_info" is required: the non-null cast throws when it is missing. The
        // button-click adapter below treats it as optional.
        override fun fromMap(map: Map<String, Any?>) = FragmentReachGoal(
            map.requireString("name"), map.requireString("activity"),
            GoalJson.fragmentInfo(map["fragment_info"] as Map<*, *>), GoalJson.viewGoals(map)
        )

        override fun toMap(value: FragmentReachGoal) = GoalJson.goalToMap(value)
    }
}

/** Adapter of [ButtonClickGoal]. */
object ButtonClickGoalAdapterFactory : (Moshi) -> JsonAdapter<ButtonClickGoal> {
    override fun invoke(moshi: Moshi): JsonAdapter<ButtonClickGoal> = object : MapJsonAdapter<ButtonClickGoal>() {
        // "button_id" is required. A missing or null "fragment_info" gives a goal whose fragment
        // info is null.
        override fun fromMap(map: Map<String, Any?>) = ButtonClickGoal(
            map.requireString("name"), map.requireString("activity"), map.requireString("button_id"),
            (map["fragment_info"] as Map<*, *>?)?.let(GoalJson::fragmentInfo), GoalJson.viewGoals(map)
        )

        override fun toMap(value: ButtonClickGoal) = GoalJson.goalToMap(value)
    }
}

/**
 * The JSON object form of goals, their view goals and fragment infos. Missing optional fields get
 * their defaults and unknown fields are skipped.
 */
internal object GoalJson {
    /**
     * A missing "view_goals" reads as an empty list. Any element that is not an object fails the
     * Map cast with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    fun viewGoals(map: Map<String, Any?>): List<ViewGoal> = (map["view_goals"] as List<*>? ?: emptyList<Any>()).map {
        val v = it as Map<String, Any?>
        // "view_type" must match a ViewGoalType constant name exactly: "TEXT" works, while "text"
        // makes valueOf throw IllegalArgumentException.
        ViewGoal(
            ViewGoalType.valueOf(v.requireString("view_type")),
            (v["target_values"] as List<*>? ?: emptyList<Any>()).map { t ->
                val target = t as Map<String, Any?>
                // A missing or null "ignore_case" counts as false.
                ViewGoalTargetValue(target.requireString("value"), target.bool("ignore_case") ?: false)
            },
            v.requireString("view_id"),
            v.requireString("activity"),
            (v["fragment_info"] as Map<*, *>?)?.let(::fragmentInfo)
        )
    }

    /**
     * JSON object keys are strings, so each key of the names map is parsed back to a Long: {"42":
     * "x"} becomes 42L to "x". A non-numeric key throws NumberFormatException. "actual_name" and
     * "id" are required, and the String casts throw when either is absent.
     */
    fun fragmentInfo(map: Map<*, *>) = GoalMessageFragmentInfo(
        map["actual_name"] as String,
        (map["obfuscated_names"] as Map<*, *>? ?: emptyMap<Any, Any>()).entries
            .associate { it.key.toString().toLong() to it.value.toString() },
        map["id"] as String
    )

    fun goalToMap(goal: Goal): Map<String, Any?> {
        // The linked map keeps insertion order, so fields are written as name, activity,
        // view_goals, then the subtype's fields.
        val map = linkedMapOf<String, Any?>(
            "name" to goal.name,
            "activity" to goal.activityClassName,
            "view_goals" to goal.viewGoals.map(::viewGoalToMap)
        )
        // An ActivityReachGoal matches neither branch and is written with only the three shared
        // fields.
        when (goal) {
            is FragmentReachGoal -> map["fragment_info"] = fragmentInfoToMap(goal.fragmentInfo)
            is ButtonClickGoal -> {
                map["button_id"] = goal.buttonId
                // When the button has no fragment, the key is still put with a null value, which
                // the button-click fromMap reads back as null.
                map["fragment_info"] = goal.fragmentInfo?.let(::fragmentInfoToMap)
            }
        }
        return map
    }

    /**
     * This is the inverse of viewGoals: the view type is written by its enum name, so valueOf can
     * read it back.
     */
    fun viewGoalToMap(v: ViewGoal): Map<String, Any?> = linkedMapOf(
        "view_type" to v.viewType.name,
        "target_values" to v.targetValues.map { mapOf("value" to it.targetValue, "ignore_case" to it.ignoreCase) },
        "view_id" to v.viewId,
        "activity" to v.activityClassName,
        "fragment_info" to v.fragmentInfo?.let(::fragmentInfoToMap)
    )

    /**
     * The Long keys are turned back into strings, the inverse of the toLong parsing in
     * fragmentInfo.
     */
    fun fragmentInfoToMap(f: GoalMessageFragmentInfo): Map<String, Any?> = linkedMapOf(
        "actual_name" to f.actualName,
        "obfuscated_names" to f.obfuscatedNames.mapKeys { it.key.toString() },
        "id" to f.fragmentId
    )
}
