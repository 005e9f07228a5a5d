package co.brimevio.plus.sentry.messages.downstream

import app.logging.LogLevel

/**
 * Updates the error-reporting settings; a null field keeps the current setting.
 * [reportInterval] is in days.
 */
class SentryConfigMessage(
    val enabled: Boolean? = null,
    val dsn: String? = null,
    val level: LogLevel? = null,
    val reportInterval: Long? = null
)
