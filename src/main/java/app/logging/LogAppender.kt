package app.logging

/**
 * Receives every event that passes the filter of the logger it is added to.
 */
interface LogAppender {
    fun append(event: AggregatingLogger.LogEvent)
}
