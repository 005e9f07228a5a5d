/*
 * Base type for goal events, exposing a name, the owning activity's name and an event name.
 */
package analytics.goal

abstract class GoalEvent{
  abstract val name: String
  abstract fun getActivityName(): String
  abstract fun getEventName(): String
}
