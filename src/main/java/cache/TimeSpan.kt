/*
 * Holds an amount with its TimeUnit, and compares, hashes and prints spans by their millisecond
 * value, so 1 second equals 1000 milliseconds. format writes a readable breakdown, and minus
 * always yields a span in milliseconds.
 */
package cache

import java.util.concurrent.TimeUnit

/**
 * A time duration, consists of a time amount and its corresponding time unit
 */
open class TimeSpan(val amount: Long, val unit: TimeUnit) {
    override fun equals(other: Any?): Boolean {
        return other is TimeSpan && this.toMillis() == other.toMillis()
    }

    override fun hashCode(): Int {
        return this.toMillis().hashCode()
    }

    override fun toString(): String {
        return toMillis().toString()
    }

    /**
     * Converts current [TimeSpan] to milliseconds
     */
    fun toMillis() = unit.toMillis(amount)

    /**
     * Converts current [TimeSpan] to seconds
     */
    fun toSeconds() = unit.toSeconds(amount)

    /**
     * Converts current [TimeSpan] to hours
     */
    fun toHours() = unit.toHours(amount)

    /**
     * Converts current [TimeSpan] to days
     */
    fun toDays() = unit.toDays(amount)

    /**
     * Splits the millisecond value into days, hours, minutes, seconds and milliseconds, leaving
     * out zero parts: 90061001 ms gives "1 days 1 hours 1 minutes 1 seconds 1 milliseconds". A
     * zero span gives "0".
     */
    fun format(): String {
        val millis = toMillis()
        var result = ""
        if (millis == 0L) {
            return "0"
        }

        val _1Day = 24 * 60 * 60 * 1000L
        var remain = millis
        var days = remain / _1Day
        if (days > 0) {
            result += "$days days"
        }
        remain %= _1Day

        val _1Hour = 60 * 60 * 1000L
        var hours = remain / _1Hour
        if (hours > 0) {
            result += " $hours hours"
        }
        remain %= _1Hour

        val _1Minute = 60 * 1000L
        var minutes = remain / _1Minute
        if (minutes > 0) {
            result += " $minutes minutes"
        }
        remain %= _1Minute

        val _1Second = 1000L
        var seconds = remain / _1Second
        if (seconds > 0) {
            result += " $seconds seconds"
        }
        remain %= _1Second

        if (remain > 0) {
            result += " $remain milliseconds"
        }

        return result
    }

    /**
     * Lets spans be compared with < and >; compareDuration returns exactly -1, 0 or 1.
     */
    operator fun compareTo(other: TimeSpan) = compareDuration(other)

    fun compareDuration(other: TimeSpan): Int {
        val thisDuration = this.toMillis()
        val otherDuration = other.toMillis()
        return when {
            thisDuration < otherDuration -> -1
            thisDuration == otherDuration -> 0
            else -> 1
        }
    }

    /**
     * The difference is negative when other is the longer span.
     */
    operator fun minus(other: TimeSpan): TimeSpan {
        val diffMillis = this.toMillis() - other.toMillis()
        return TimeSpan(diffMillis, TimeUnit.MILLISECONDS)
    }
}
