/*
 * Holds the messaging hub and goal handlers that the goal event handlers receive together as their
 * context.
 */
package app.handlers

import app.messagestore.MessagingHub
import analytics.goal.GoalHandlers

class GoalComponents(
        val postOffice: MessagingHub,
        val goalManager: GoalHandlers
)
