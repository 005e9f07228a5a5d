package app.logging

import android.util.Log

/**
 * Writes events to logcat under one tag. The event's tags, data and, for an aggregate, the number
 * of merged events are put in front of and after the message.
 */
class LogcatAppender(private val logTag: String = "Brimevio") : LogAppender {

    override fun append(event: AggregatingLogger.LogEvent) {
        val text = StringBuilder()
        if (event.tags.isNotEmpty()) text.append(event.tags.joinToString(", ", "[", "] "))
        text.append(event.message)
        if (event is AggregatingLogger.AggregateEvent) text.append(" (x").append(event.events.size).append(")")
        if (event.logData.isNotEmpty()) text.append(' ').append(event.logData)
        event.throwable?.let { text.append('\n').append(Log.getStackTraceString(it)) }
        Log.println(priority(event.level), logTag, text.toString())
    }

    private fun priority(level: LogLevel): Int = when (level) {
        LogLevel.TRACE -> Log.VERBOSE
        LogLevel.DEBUG -> Log.DEBUG
        LogLevel.INFO -> Log.INFO
        LogLevel.WARN -> Log.WARN
        LogLevel.ERROR -> Log.ERROR
        LogLevel.WTF -> Log.ASSERT
    }
}
