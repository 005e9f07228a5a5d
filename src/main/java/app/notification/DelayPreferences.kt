package app.notification

/**
 * What [DelayFilter] needs to know: when a late notification was last shown, -1 if never.
 * Implemented by [ScheduledNotificationManager].
 */
interface DelayPreferences {
    val lastDisplayedTimestamp: Long
}
