package app.notification

import app.internal.BrimevioConfig
import app.internal.BrimevioMoshi
import app.logging.Logs
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import storage.PersistedMap
import utils.PersistentStorage
import cache.TimeSpan
import java.util.concurrent.TimeUnit

/**
 * Keeps, per message id, what went wrong while building its notification: the failures of each
 * build step ([BuildErrors.fieldErrors]) and the counts of the problems the steps reported
 * ([BuildErrors.errorCounts]). The entries are persisted, so they outlive a retried build task,
 * and go out with the message's status report (see [NotificationReporter]).
 */
class NotificationErrorHandler(
    private val config: BrimevioConfig,
    storage: PersistentStorage,
    moshi: BrimevioMoshi
) {
    class BuildErrors(
        val fieldErrors: MutableMap<NotificationField, MutableList<String>> = mutableMapOf(),
        val errorCounts: MutableMap<ErrorCode, Int> = mutableMapOf()
    )

    /** Step and error names are written by their enums' adapters, so they are the wire names. */
    private val fieldErrorsAdapter: JsonAdapter<Map<NotificationField, List<String>>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, NotificationField::class.java,
            Types.newParameterizedType(List::class.java, String::class.java)))
    private val errorCountsAdapter: JsonAdapter<Map<ErrorCode, Int>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, ErrorCode::class.java, Int::class.javaObjectType))

    val entries: PersistedMap<BuildErrors> =
        storage.createStoredMap("notification_build_errors", BuildErrors::class.java, BuildErrorsAdapter(), TimeSpan(7, TimeUnit.DAYS))

    /** Counts a problem a build step found in [message] (the notification is still built). */
    fun report(message: NotificationMessage, code: ErrorCode) {
        val entry = entries[message.messageId] ?: BuildErrors()
        entry.errorCounts[code] = (entry.errorCounts[code] ?: 0) + 1
        entries[message.messageId] = entry
        Logs.logger.warnData("Notification", "Problem in notification data",
            "Message Id" to message.messageId, "Error" to code.name)
    }

    /**
     * Starts a build attempt of [message]: its steps report their problems again, so the counts
     * start over and each problem is counted once per message.
     */
    fun startAttempt(message: NotificationMessage) {
        val entry = entries[message.messageId] ?: return
        entry.errorCounts.clear()
        entries[message.messageId] = entry
    }

    /** Records a failure of [step] while building [message]'s notification. */
    fun onStepFailed(message: NotificationMessage, step: NotificationField, error: Throwable) {
        val entry = entries[message.messageId] ?: BuildErrors()
        entry.fieldErrors.getOrPut(step) { mutableListOf() }.add(error.toString())
        entries[message.messageId] = entry
    }

    /**
     * Whether [step] has failed as many times as a step may ("notif_build_step_max_attempts",
     * 3 by default) for [messageId]: its failures are collected in the report and the step is
     * skipped in later attempts.
     */
    fun shouldCollect(messageId: String, step: NotificationField): Boolean =
        (entries[messageId]?.fieldErrors?.get(step)?.size ?: 0) >= config.getInteger("notif_build_step_max_attempts", 3)

    private inner class BuildErrorsAdapter : MapJsonAdapter<BuildErrors>() {
        override fun fromMap(map: Map<String, Any?>) = BuildErrors(
            map["field_errors"]?.let { fieldErrorsAdapter.fromJsonValue(it) }.orEmpty()
                .mapValues { it.value.toMutableList() }.toMutableMap(),
            map["error_counts"]?.let { errorCountsAdapter.fromJsonValue(it) }.orEmpty().toMutableMap()
        )

        override fun toMap(value: BuildErrors): Map<String, Any?> = mapOf(
            "field_errors" to fieldErrorsAdapter.toJsonValue(value.fieldErrors),
            "error_counts" to errorCountsAdapter.toJsonValue(value.errorCounts)
        )
    }
}
