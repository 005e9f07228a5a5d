/*
 * Serves as an RxJava predicate that passes only IMMEDIATE-priority send options, and as a mapper
 * that casts goal data to GoalEvent, throwing ClassCastException otherwise; FILTER and MAPPER are
 * separate shared instances.
 */
package app.messagestore

import analytics.goal.FragmentReachGoalData
import analytics.goal.GoalEvent
import app.messagestore.MessagingHub.SendOptions
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class ImmediateSendFilter : Function<FragmentReachGoalData, GoalEvent>, Predicate<SendOptions> {
  override fun test(input: SendOptions): Boolean = input.sendPriority == SendPriority.IMMEDIATE

  override fun apply(input: FragmentReachGoalData): GoalEvent = input as GoalEvent

  companion object {
    @JvmField val FILTER = ImmediateSendFilter()
    @JvmField val MAPPER = ImmediateSendFilter()
  }
}
