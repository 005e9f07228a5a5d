/*
 * Routes log events to appenders, either at once or after grouping events that share an
 * aggregation key within a time window. Events are built with the inner LogEvent builder or the
 * shorthand methods, then pass through submit. Events without a key go straight to dispatch. Keyed
 * events are handed to an AggregationFlusher on aggregationScheduler, which gathers them in
 * pendingEvents and later dispatches either one event or an AggregateEvent. dispatch writes to the
 * appenders and then hands the event to the parent logger's submit.
 */
package app.logging

import io.reactivex.Scheduler
import cache.TimeSpan
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.CopyOnWriteArrayList
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * Aggregating Logger
 * A Logger that supports the aggregation of similar log events inside a configurable window
 */
open class AggregatingLogger(
    val parent: AggregatingLogger? = null,
    var levelFilter: LogLevel = LogLevel.INFO
) {
    /**
     * Copy-on-write, so dispatch can iterate over the appenders while others are added from other
     * threads, without a ConcurrentModificationException.
     */
    val appenders = CopyOnWriteArrayList<LogAppender>()

    /**
     * LogAppender list
     * All appenders are called whenever an eligible event is found
     */
    @Synchronized
    fun addAppender(appender: LogAppender) = appenders.add(appender)

    /**
     * Maps an aggregation key to the subject whose delayed first emission closes that key's
     * current window. A key is present only while its window is open, and AggregationFlusher adds
     * and removes the entries of both maps.
     */
    val pendingFlushes = ConcurrentHashMap<String, PublishSubject<Boolean>>()
    /**
     * Events collected for each open window, in the order they were added; the list itself becomes
     * AggregateEvent.events when the window closes.
     */
    val pendingEvents = ConcurrentHashMap<String, MutableList<LogEvent>>()

    /**
     * Flusher runs and the delayed flushes both execute here; with Schedulers.single() they run
     * one at a time on one thread, so the flusher's check-then-put steps on the pending maps don't
     * interleave.
     */
    var aggregationScheduler: Scheduler = Schedulers.single()

    /**
     * Events ranked below levelFilter are dropped here as well as in submit, so an event flushed
     * later is checked against the filter in force at flush time. Appenders are called in list
     * order on the calling thread.
     */
    fun dispatch(event: LogEvent) {
        if (event.level < levelFilter) return
        appenders.forEach { appender ->
            appender.append(event)
        }

        // The parent sees the event through its own submit, so the parent's filter applies, and an
        // event still carrying an aggregation key goes through the parent's own aggregation.
        parent?.submit(event)
    }

    /**
     * Mutable builder for one log entry; being inner ties it to the logger that made it. Nothing
     * is sent until log(), submit() or the logger's submit is called.
     */
    open inner class LogEvent(
        var message: String = "",
        val tags: MutableSet<String> = mutableSetOf(),
        var level: LogLevel,
        var throwable: Throwable? = null,
        var fallbackLevel: LogLevel? = null,
        var logData: Map<String, Any?> = mapOf()
    ) {
        var enabled = false
        /**
         * Taken when the event is built rather than when it is submitted or dispatched, so
         * collected events keep their own times.
         */
        val timestamp: Date = Calendar.getInstance().time
        /**
         * The three aggregation fields are set together by the aggregation builders; a non-null
         * key makes submit route the event through AggregationFlusher, which ignores an event
         * whose window is null.
         */
        var aggregationKey: String? = null
        var aggregationWindowMillis: Long? = null
        /**
         * Called once with the AggregateEvent just before it is dispatched, and only when a window
         * collected two or more events, so it can adjust the aggregate first.
         */
        var aggregator: ((AggregateEvent) -> Unit)? = null

        /**
         * A later call replaces key, window and aggregator.
         */
        open fun withAggregationDuration(key: String, time: TimeSpan, aggregator: ((AggregateEvent) -> Unit)?): LogEvent {
            aggregationKey = key
            aggregationWindowMillis = time.toMillis()
            this.aggregator = aggregator

            return this
        }

        /**
         * For example, (2, TimeUnit.SECONDS) gives a 2000 ms window.
         */
        open fun withAggregation(key: String, duration: Long, timeUnit: TimeUnit, aggregator: ((AggregateEvent) -> Unit)?): LogEvent {
            aggregationKey = key
            aggregationWindowMillis = timeUnit.toMillis(duration)
            this.aggregator = aggregator

            return this
        }

        fun withMessage(value: String): LogEvent {
            message = value
            return this
        }

        fun withFallbackLevel(logLevel: LogLevel): LogEvent {
            fallbackLevel = logLevel
            return this
        }

        /**
         * The default mapOf() is read-only in Kotlin, so it is copied into a mutable map first and
         * later calls write to that copy; a repeated key keeps its last value.
         */
        fun withData(key: String, value: Any?): LogEvent {
            if (logData !is MutableMap<*, *>) {
                logData = logData.toMutableMap()
            }

            (logData as MutableMap<String, Any?>)[key] = value
            return this
        }

        fun withThrowable(t: Throwable?): LogEvent {
            throwable = t
            return this
        }

        /**
         * Tags are a set, so repeated values collapse; the set given to the constructor is changed
         * in place.
         */
        fun withTags(vararg values: String): LogEvent {
            tags.addAll(values.asList())
            return this
        }

        /**
         * This is the level that submit and dispatch filter on, so set it before submitting.
         */
        fun withLevel(logLevel: LogLevel): LogEvent {
            level = logLevel
            return this
        }

        // The same builder calls under the names other parts of the SDK use.
        fun message(value: String) = withMessage(value)
        fun setMessage(value: String) = withMessage(value)
        fun tag(value: String) = withTags(value)
        fun withTag(value: String) = withTags(value)
        fun extra(key: String, value: Any?) = withData(key, value)
        /**
         * Sets fallbackLevel, not level, so it has no effect on filtering.
         */
        fun withLogLevel(logLevel: LogLevel) = withFallbackLevel(logLevel)
        fun aggregate(key: String, time: TimeSpan, aggregator: ((AggregateEvent) -> Unit)?) = withAggregationDuration(key, time, aggregator)

        /** The logger that built this event; [log] and [submit] hand the event to it. */
        val owner get() = this@AggregatingLogger
        /**
         * Both go through the owner's submit, so filtering and aggregation apply; calling either
         * twice submits the event twice.
         */
        fun log() = owner.submit(this)
        fun submit() = owner.submit(this)
    }

    /**
     * Built for a window that collected two or more events. message, tags, level, throwable and
     * fallbackLevel come from the window's first event, logData stays empty, and aggregationKey
     * stays null.
     */
    inner class AggregateEvent(
        val events: List<LogEvent>,
        message: String,
        tags: MutableSet<String>,
        level: LogLevel,
        throwable: Throwable?,
        fallbackLevel: LogLevel?
    ) : LogEvent(
                message = message,
                tags = tags,
                level = level,
                throwable = throwable,
                fallbackLevel = fallbackLevel
            ) {

        // disable the aggregation functions
        override fun withAggregationDuration(key: String, time: TimeSpan, aggregator: ((AggregateEvent) -> Unit)?) = this
        /**
         * With these turned off the key stays null, so a parent's submit dispatches the aggregate
         * directly instead of opening another window.
         */
        override fun withAggregation(key: String, duration: Long, timeUnit: TimeUnit, aggregator: ((AggregateEvent) -> Unit)?) = this
    }

    /**
     * Drops events below levelFilter. It then either dispatches on the caller's thread or, for a
     * keyed event, schedules an AggregationFlusher and returns without waiting.
     */
    fun submit(event: LogEvent) {
        if (event.level < levelFilter) return

        if (event.aggregationKey != null) {
            aggregationScheduler.scheduleDirect(AggregationFlusher(this, event))
        } else {
            dispatch(event)
        }
    }

    /**
     * These only build events; nothing is logged until log() or submit() is called on the result.
     */
    fun newDebugEvent(): LogEvent = LogEvent(level = LogLevel.DEBUG)
    fun newInfoEvent(): LogEvent = LogEvent(level = LogLevel.INFO)
    fun newWarnEvent(): LogEvent = LogEvent(level = LogLevel.WARN)
    fun newErrorEvent(): LogEvent = LogEvent(level = LogLevel.ERROR)

    // The same events and calls under the names other parts of the SDK use.
    fun errorItem() = newErrorEvent()
    fun warnItem() = newWarnEvent()
    fun warning() = newWarnEvent()
    fun warn() = newWarnEvent()
    fun infoItem() = newInfoEvent()
    fun builder() = newDebugEvent()
    fun newEntry() = newDebugEvent()
    fun newItem() = newDebugEvent()
    fun message() = newDebugEvent()
    fun log(event: LogEvent) = submit(event)
    fun error(tag: String, cause: Throwable?, vararg data: Pair<String, Any?>) = errorCauseOnly(tag, cause, *data)
    fun logException(tag: String, cause: Throwable?, vararg data: Pair<String, Any?>) = errorCauseOnly(tag, cause, *data)
    fun error(tag: String, message: String, cause: Throwable?, vararg data: Pair<String, Any?>) = errorCause(tag, message, cause, *data)
    fun errorWithMessage(tag: String, subTag: String, message: String, cause: Throwable?, vararg data: Pair<String, Any?>) =
        errorWithCause(tag, subTag, message, cause, *data)
    fun wtf(tag: String, cause: Throwable?, vararg data: Pair<String, Any?>) = wtfCauseOnly(tag, cause, *data)
    fun warn(tag: String, message: String, vararg data: Pair<String, Any?>) = warnData(tag, message, *data)
    fun warn(tag: String, subTag: String, message: String, vararg data: Pair<String, Any?>) = warnTagged(tag, subTag, message, *data)
    fun warnFailure(tag: String, message: String, cause: Throwable?, vararg data: Pair<String, Any?>) = warnCause(tag, message, cause, *data)
    fun info(tag: String, message: String, vararg data: Pair<String, Any?>) = infoData(tag, message, *data)
    fun info(tag: String, subTag: String, message: String, vararg data: Pair<String, Any?>) = infoTagged(tag, subTag, message, *data)
    fun trace(tag: String, message: String, vararg data: Pair<String, Any?>) = traceData(tag, message, *data)
    fun trace(tag: String, subTag: String, message: String, vararg data: Pair<String, Any?>) = traceTagged(tag, subTag, message, *data)
    fun debugWithSubTag(tag: String, subTag: String, message: String, vararg data: Pair<String, Any?>) = debugTagged(tag, subTag, message, *data)

    /**
     * Each shorthand builds and submits one event at once. Tag and subTag go into an ordered set,
     * so equal values give one tag. The pairs become logData through toMap, where a repeated key
     * keeps its last value.
     */
    fun traceTagged(tag: String, subTag: String, message: String, vararg data: Pair<String, Any?>) = submit(LogEvent(message = message, tags = linkedSetOf(tag, subTag),
        level = LogLevel.TRACE, logData = data.filterNotNull().toMap()))

    fun traceData(tag: String, message: String, vararg data: Pair<String, Any?>) = submit(LogEvent(message = message, tags = linkedSetOf(tag),
        level = LogLevel.TRACE, logData = data.filterNotNull().toMap()))

    fun infoTagged(tag: String, subTag: String, message: String, vararg data: Pair<String, Any?>) = submit(LogEvent(
        message = message, tags = linkedSetOf(tag, subTag),
        level = LogLevel.INFO, logData = data.filterNotNull().toMap()))

    fun infoData(tag: String, message: String, vararg data: Pair<String, Any?>) = submit(
        LogEvent(
            message = message,
            tags = linkedSetOf(tag),
            level = LogLevel.INFO,
            logData = data.filterNotNull().toMap()
        )
    )

    fun debugTagged(tag: String, subTag: String, message: String, vararg data: Pair<String, Any?>) = submit(LogEvent(message = message,
        tags = linkedSetOf(tag, subTag),
        level = LogLevel.DEBUG, logData = data.filterNotNull().toMap()))

    fun debug(tag: String, message: String, vararg data: Pair<String, Any?>) = submit(LogEvent(message = message,
        tags = linkedSetOf(tag),
        level = LogLevel.DEBUG, logData = data.filterNotNull().toMap()))

    fun warnWithCause(tag: String, subTag: String, message: String, cause: Throwable?, vararg data: Pair<String, Any?>) = submit(LogEvent(message = message,
        tags = linkedSetOf(tag, subTag),
        level = LogLevel.WARN, throwable = cause, logData = data.filterNotNull().toMap()))

    fun warnTagged(tag: String, subTag: String, message: String, vararg data: Pair<String, Any?>) = submit(
            LogEvent(
                message = message, tags = linkedSetOf(tag, subTag),
                level = LogLevel.WARN, logData = data.filterNotNull().toMap()
            )
        )

    fun warnCause(tag: String, message: String, cause: Throwable?, vararg data: Pair<String, Any?>) = submit(LogEvent(message = message,
        tags = linkedSetOf(tag),
        level = LogLevel.WARN, throwable = cause, logData = data.filterNotNull().toMap()))

    fun warnData(tag: String, message: String, vararg data: Pair<String, Any?>) = submit(LogEvent(message = message,
        tags = linkedSetOf(tag),
        level = LogLevel.WARN, logData = data.filterNotNull().toMap()))

    fun errorWithCause(tag: String, subTag: String, message: String, cause: Throwable?, vararg data: Pair<String, Any?>) = submit(LogEvent(message = message,
        tags = linkedSetOf(tag, subTag), level = LogLevel.ERROR, throwable = cause, logData = data.filterNotNull().toMap()))

    fun errorTagged(tag: String, subTag: String, message: String, vararg data: Pair<String, Any?>) = submit(LogEvent(message = message,
        tags = linkedSetOf(tag, subTag), level = LogLevel.ERROR, logData = data.filterNotNull().toMap()))

    fun errorCause(tag: String, message: String, cause: Throwable?, vararg data: Pair<String, Any?>) = submit(LogEvent(message = message,
        tags = linkedSetOf(tag), level = LogLevel.ERROR, throwable = cause, logData = data.filterNotNull().toMap()))

    fun errorData(tag: String, message: String, vararg data: Pair<String, Any?>) = submit(
        LogEvent(message = message,
            tags = linkedSetOf(tag),
            level = LogLevel.ERROR,
            logData = data.filterNotNull().toMap()
        )
    )

    /**
     * The cause-only forms leave message empty, so any text comes from the throwable.
     */
    fun warnCauseOnly(tag: String, cause: Throwable?, vararg data: Pair<String, Any?>) = submit(
        LogEvent(
            tags = linkedSetOf(tag),
            level = LogLevel.WARN, throwable = cause, logData = data.filterNotNull().toMap()
        )
    )

    fun errorCauseOnly(tag: String, cause: Throwable?, vararg data: Pair<String, Any?>) = submit(
        LogEvent(
            tags = linkedSetOf(tag),
            level = LogLevel.ERROR, throwable = cause, logData = data.filterNotNull().toMap()
        )
    )


    fun wtfCauseOnly(tag: String, cause: Throwable?, vararg data: Pair<String, Any?>) = submit(
        LogEvent(
            tags = linkedSetOf(tag),
            level = LogLevel.WTF, throwable = cause, logData = data.filterNotNull().toMap()
        )
    )

}
