/*
 * Checks that TimeSpan equality, hashing and ordering go by the span's length whatever its unit.
 * Subtraction gives milliseconds even when both sides use other units, and conversions truncate to
 * whole units.
 */
package cache

import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Durations as the message expiry, send priority, geofence rate-limit and JSON time fields use them. */
@RunWith(RobolectricTestRunner::class)
class TimeSpanTest {

    @Test
    fun spansCompareSubtractAndConvertByTheirLengthWhateverTheUnit() {
        val second = TimeSpan(1, TimeUnit.SECONDS)
        assertEquals(TimeSpan(1000, TimeUnit.MILLISECONDS), second)
        assertEquals(TimeSpan(1000, TimeUnit.MILLISECONDS).hashCode(), second.hashCode())
        assertEquals(0, second.compareDuration(TimeSpan(1000, TimeUnit.MILLISECONDS)))
        assertEquals(-1, second.compareDuration(TimeSpan(1, TimeUnit.MINUTES)))
        assertEquals(1, TimeSpan(1, TimeUnit.HOURS).compareDuration(TimeSpan(59, TimeUnit.MINUTES)))

        // 60,000 ms minus 90,000 ms gives -30,000 ms, a negative span that compares below zero.
        val diff = TimeSpan(1, TimeUnit.MINUTES) - TimeSpan(90, TimeUnit.SECONDS)
        assertEquals(TimeUnit.MILLISECONDS, diff.unit)
        assertEquals(-30_000L, diff.amount)
        assertEquals(-1, diff.compareDuration(TimeSpan(0, TimeUnit.SECONDS)))

        // 90,061,001 ms is 1 day, 1 hour, 1 minute, 1 second and 1 ms. That truncates to 90,061
        // seconds, 25 whole hours and 1 whole day.
        val span = TimeSpan(90_061_001, TimeUnit.MILLISECONDS)
        assertEquals(90_061_001L, span.toMillis())
        assertEquals(90_061L, span.toSeconds())
        assertEquals(25L, span.toHours())
        assertEquals(1L, span.toDays())
        // 2 × 86,400 = 172,800 seconds.
        assertEquals(172_800L, TimeSpan(2, TimeUnit.DAYS).toSeconds())
    }
}
