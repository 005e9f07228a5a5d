package tracking

/** GoalReachTask, which records a resumed fragment, under the name the session handlers import. */
typealias FragmentCallable = analytics.goal.GoalReachTask
