package co.brimevio.plus.sentry.messages.downstream

import app.logging.LogLevel
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import co.brimevio.plus.utils.moshi.bool
import co.brimevio.plus.utils.moshi.long
import co.brimevio.plus.utils.moshi.string
import com.squareup.moshi.Moshi

/** Downstream message types of the error-reporting module. */
object SentryMessageTypes {
    /** Downstream: new error-reporting settings ([SentryConfigMessage]) */
    const val SENTRY_CONFIG = 50
}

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

/** Reads and writes [SentryConfigMessage]; the level by its [LogLevel] name. */
class SentryConfigMessageJsonAdapter(moshi: Moshi) : MapJsonAdapter<SentryConfigMessage>() {
    private val levelAdapter = moshi.adapter(LogLevel::class.java)

    override fun fromMap(map: Map<String, Any?>) = SentryConfigMessage(
        map.bool("enabled"),
        map.string("dsn"),
        map["level"]?.let { levelAdapter.fromJsonValue(it) },
        map.long("report_interval")
    )

    override fun toMap(value: SentryConfigMessage): Map<String, Any?> = linkedMapOf(
        "enabled" to value.enabled,
        "dsn" to value.dsn,
        "level" to value.level?.let { levelAdapter.toJsonValue(it) },
        "report_interval" to value.reportInterval
    ).filterValues { it != null }
}
