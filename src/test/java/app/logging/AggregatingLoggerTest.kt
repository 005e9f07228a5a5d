/*
 * Each test builds its own AggregatingLogger whose aggregation scheduler is a TestScheduler, so
 * aggregation windows close only when advance moves virtual time. Recorder appenders capture what
 * a logger passes on, and a child logger hands events to its parent after its own level filter and
 * aggregation. The first test instead uses the shared Logs.logger and reads Robolectric's captured
 * logcat.
 */
package app.logging

import android.util.Log
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The SDK's logger: level filter, windowed aggregation by key, parent chaining, logcat output. */
@RunWith(RobolectricTestRunner::class)
class AggregatingLoggerTest {

    /**
     * Keeps every appended event in order so tests can check what reached this logger's output.
     */
    private class Recorder : LogAppender {
        val events = mutableListOf<AggregatingLogger.LogEvent>()
        override fun append(event: AggregatingLogger.LogEvent) { events.add(event) }
    }

    private val clock = TestScheduler()

    /**
     * Defaults to INFO and no parent; the scheduler is swapped in right after construction, before
     * any event is submitted.
     */
    private fun logger(parent: AggregatingLogger? = null, level: LogLevel = LogLevel.INFO) =
        AggregatingLogger(parent, level).also { it.aggregationScheduler = clock }

    private fun advance(seconds: Long) = clock.advanceTimeBy(seconds, TimeUnit.SECONDS)

    @Test
    fun sdkLoggerWritesEventsAtOrAboveInfoToLogcat() {
        ShadowLog.clear()
        // Below INFO, so only the error below reaches logcat.
        Logs.logger.debug("Tag", "hidden")
        Logs.logger.errorData("Tag", "boom", "a" to 1)
        val logs = ShadowLog.getLogsForTag("Brimevio")
        assertEquals(1, logs.size)
        assertEquals(Log.ERROR, logs[0].type)
        // The logcat line puts the tag in brackets, then the message, then the data pairs as a
        // map.
        assertEquals("[Tag] boom {a=1}", logs[0].msg)
    }

    @Test
    fun eventsWithAKeyAreMergedOncePerWindowAndALoneEventIsSentUnchanged() {
        val log = logger()
        val out = Recorder().also { log.addAppender(it) }
        val first = log.newWarnEvent().withMessage("send failed").withTags("Courier")
            .withAggregation("fail", 5, TimeUnit.SECONDS) { it.withData("count", it.events.size) }
        log.submit(first)
        advance(1)
        log.submit(log.newWarnEvent().withMessage("again").withAggregation("fail", 5, TimeUnit.SECONDS, null))
        advance(2)
        log.submit(log.newErrorEvent().withMessage("third").withAggregation("fail", 5, TimeUnit.SECONDS, null))
        advance(1)
        // At 4 s the window opened by the first event at 0 s is still open, so nothing has been
        // appended.
        assertTrue(out.events.isEmpty())

        advance(1) // 5 s after the first event
        // The aggregate takes its message, level and tags from the first event, although the third
        // one was an error.
        val aggregate = out.events.single() as AggregatingLogger.AggregateEvent
        assertEquals(listOf("send failed", "again", "third"), aggregate.events.map { it.message })
        assertEquals("send failed", aggregate.message)
        assertEquals(LogLevel.WARN, aggregate.level)
        assertEquals(setOf("Courier"), aggregate.tags)
        assertEquals(3, aggregate.logData["count"])

        val lone = log.newWarnEvent().withMessage("lone").withAggregation("fail", 5, TimeUnit.SECONDS, null)
        log.submit(lone)
        advance(4)
        // Four seconds into the lone event's window it is still held.
        assertEquals(1, out.events.size)
        advance(1)
        // A window holding one event passes that event on as it is, not wrapped in an aggregate.
        assertSame(lone, out.events[1])
    }

    @Test
    fun levelFilterDropsLowerEventsHereAndInTheParent() {
        // The parent accepts only ERROR and the child WARN and above, so each filter applies to
        // whatever reaches it.
        val parent = logger(level = LogLevel.ERROR)
        val parentOut = Recorder().also { parent.addAppender(it) }
        val child = logger(parent, LogLevel.WARN)
        val childOut = Recorder().also { child.addAppender(it) }

        child.infoData("T", "info")
        child.warnData("T", "warn")
        child.errorData("T", "error")
        assertEquals(listOf("warn", "error"), childOut.events.map { it.message })
        assertEquals(listOf("error"), parentOut.events.map { it.message })
    }

    @Test
    fun parentAggregatesAChildsLoneKeyedEventAgainButTakesAnAggregateAtOnce() {
        val parent = logger()
        val parentOut = Recorder().also { parent.addAppender(it) }
        val child = logger(parent)

        val lone = child.newInfoEvent().withMessage("lone").withAggregation("k", 2, TimeUnit.SECONDS, null)
        child.submit(lone)
        advance(2) // the child's window closes and hands the event on, still keyed
        assertTrue(parentOut.events.isEmpty())
        advance(2) // the parent's own window
        assertSame(lone, parentOut.events.single())

        repeat(2) { child.submit(child.newInfoEvent().withMessage("m$it").withAggregation("k", 2, TimeUnit.SECONDS, null)) }
        // After one 2 s advance the parent already holds the aggregate, so it does not wait for a
        // window of its own.
        advance(2)
        // Index 1 because the lone event from earlier stays at index 0.
        val aggregate = parentOut.events[1] as AggregatingLogger.AggregateEvent
        assertEquals(2, aggregate.events.size)
    }
}
