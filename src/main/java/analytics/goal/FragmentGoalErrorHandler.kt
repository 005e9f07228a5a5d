package analytics.goal

import co.brimevio.plus.analytics.AnalyticsException
import app.logging.Logs
import analytics.session.SessionFragmentInfo
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

/**
 * Logs goal errors for a fragment and matches goals against it; [kind] selects the case.
 */
class FragmentGoalErrorHandler(
    val fragment: SessionFragmentInfo,
    val kind: Int
) : Consumer<Throwable>, Predicate<Any> {
  override fun test(item: Any): Boolean {
    return when (kind) {
      0 -> {
        // The cast runs before the type check, so an item that is not a GoalEvent throws
        // ClassCastException instead of returning false; kind 1 below does the same.
        val goalEvent = item as GoalEvent
        goalEvent is ButtonClickGoalData && goalEvent.goalFragmentInfo != null &&
            goalEvent.getActivityName() == fragment.activity &&
            goalEvent.goalFragmentInfo.fragmentId == fragment.fragmentId &&
            (goalEvent.goalFragmentInfo.actualName == fragment.name
                || goalEvent.goalFragmentInfo.obfuscatedName == fragment.name)
      }
      1 -> {
        val goalEvent = item as GoalEvent
        goalEvent is FragmentReachGoalData &&
            goalEvent.getActivityName() == fragment.activity &&
            (goalEvent.goalFragmentInfo.actualName == fragment.name
                || goalEvent.goalFragmentInfo.obfuscatedName == fragment.name) &&
            goalEvent.goalFragmentInfo.fragmentId == fragment.fragmentId
      }
      else -> {
        // Unlike kinds 0 and 1, no activity name is compared, so a view goal matches on fragmentId
        // and name alone.
        val viewGoalData = item as ViewGoalData
        viewGoalData.goalFragmentInfo != null &&
            viewGoalData.goalFragmentInfo.fragmentId == fragment.fragmentId &&
            (viewGoalData.goalFragmentInfo.actualName == fragment.name
                || viewGoalData.goalFragmentInfo.obfuscatedName == fragment.name)
      }
    }
  }

  override fun accept(throwable: Throwable) {
    val message = when (kind) {
      0 -> "Error updating fragment viewGoals and goal buttons on start of a fragment"
      1 -> "Error handling fragmentReachGoals on start of a new fragment"
      else -> "Error updating fragment viewGoals on fragment pause"
    }
    // Fields carried by an AnalyticsException are spread after the fragment pairs; any other
    // throwable adds none.
    Logs.logger.errorCause("Goal",
        message,
        throwable,
        "Fragment Name" to fragment.name,
        "Fragment Id" to fragment.fragmentId,
        "Activity Name" to fragment.activity,
        *((throwable as? AnalyticsException)?.data ?: emptyArray())
    )
  }
}
