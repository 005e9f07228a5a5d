package analytics.goal

import analytics.session.GoalAdapterConfigurator
import analytics.session.GoalFragmentInfo
import android.content.Context
import app.internal.BrimevioMoshi
import app.logging.Logs
import androidx.core.content.pm.PackageInfoCompat
import co.brimevio.plus.analytics.goal.ButtonClickGoal
import co.brimevio.plus.analytics.goal.FragmentReachGoal
import co.brimevio.plus.analytics.goal.GoalMessageFragmentInfo
import co.brimevio.plus.analytics.goal.ViewGoal
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import io.reactivex.Completable

/**
 * Holds the analytics goals defined by the server ([definedGoals], persisted across restarts) and
 * their runtime data: each goal's [GoalEvent] in [definedGoalsDataSet] and each of its view goals
 * in [definedViewGoalsDataSet], both mapped back to their owner.
 */
class GoalStore(context: Context, moshi: BrimevioMoshi) {
    private val preferences = context.getSharedPreferences("brimevio_goal_store", Context.MODE_PRIVATE)
    private val goalsAdapter: JsonAdapter<List<Goal>> = moshi.moshi.newBuilder().also(GoalAdapterConfigurator).build()
        .adapter(Types.newParameterizedType(List::class.java, Goal::class.java))

    /** Fragment class names of obfuscated builds are looked up by this app version code. */
    private val appVersionCode: Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    private val goals: MutableList<Goal> = mutableListOf()

    /**
     * A goal removed from this list (ActionTask kind 1, on a remove-goals message) is removed from
     * the stored goals too, so it does not come back after a restart.
     */
    val definedGoals: MutableList<Goal> = object : MutableList<Goal> by goals {
        override fun remove(element: Goal): Boolean = goals.remove(element).also { if (it) persist() }
        override fun toString() = goals.toString()
    }
    val definedGoalsDataSet: MutableMap<GoalEvent, Goal> = linkedMapOf()
    val definedViewGoalsDataSet: MutableMap<ViewGoalData, GoalEvent> = linkedMapOf()

    init {
        val stored = preferences.getString(KEY_GOALS, null)
        try {
            stored?.let { goalsAdapter.fromJson(it) }?.forEach { goal ->
                definedGoals.add(goal)
                addGoalData(goal)
            }
        } catch (e: Exception) {
            // Unreadable stored goals are dropped.
            Logs.logger.errorCause("Goal", "Unable to restore the stored analytics goals", e, "Goals" to stored)
            preferences.edit().remove(KEY_GOALS).apply()
        }
    }

    /**
     * Adds [goals] (Goal instances) to the defined goals and persists the whole list.
     */
    fun applyGoals(goals: List<Any>): Completable = Completable.fromAction {
        goals.forEach { definedGoals.add(it as Goal) }
        persist()
    }

    private fun persist() = preferences.edit().putString(KEY_GOALS, goalsAdapter.toJson(goals)).apply()

    /**
     * Drops the goals named [name] together with their runtime data.
     */
    fun removeGoal(name: String) {
        definedGoals.removeAll { it.name == name }
        definedGoalsDataSet.keys.removeAll { it.name == name }
        definedViewGoalsDataSet.keys.removeAll { it.name == name }
    }

    /**
     * Builds the runtime data of [goal] and registers it with its view goals.
     */
    fun addGoalData(goal: Goal) {
        val viewGoals = goal.viewGoals.map { viewGoalData(goal.name, it) }
        val data = when (goal) {
            is FragmentReachGoal -> FragmentReachGoalData(
                goal.name, goal.activityClassName, fragmentInfo(goal.fragmentInfo, goal.activityClassName), viewGoals
            )
            is ButtonClickGoal -> ButtonClickGoalData(
                goal.name, goal.activityClassName, goal.buttonId,
                goal.fragmentInfo?.let { fragmentInfo(it, goal.activityClassName) }, viewGoals
            )
            else -> ActivityReachGoalData(goal.name, goal.activityClassName, viewGoals)
        }
        definedGoalsDataSet[data] = goal
        viewGoals.forEach { definedViewGoalsDataSet[it] = data }
    }

    private fun viewGoalData(goalName: String, viewGoal: ViewGoal) = ViewGoalData(
        goalName, viewGoal.viewType, viewGoal.targetValues, viewGoal.viewId, viewGoal.activityClassName,
        viewGoal.fragmentInfo?.let { fragmentInfo(it, viewGoal.activityClassName) }
    )

    private fun fragmentInfo(info: GoalMessageFragmentInfo, activityName: String) =
        GoalFragmentInfo(info.actualName, info.obfuscatedNames[appVersionCode], info.fragmentId, activityName)

    companion object {
        private const val KEY_GOALS = "goals"
    }
}
