package app.messagestore

import analytics.goal.FragmentReachGoalData
import analytics.goal.GoalEvent
import app.messagestore.MessagingHub.SendOptions

class ImmediateSendFilter : f6.f_2<FragmentReachGoalData, GoalEvent>, f6.e_2<SendOptions> {
  override fun g(input: SendOptions): Boolean = input.sendPriority == SendPriority.IMMEDIATE

  /**
   * Throws ClassCastException when the input is not a GoalEvent.
   */
  override fun b(input: FragmentReachGoalData): GoalEvent = input as GoalEvent

  companion object {
    @JvmField val FILTER = ImmediateSendFilter()
    @JvmField val MAPPER = ImmediateSendFilter()
  }
}
