package co.brimevio.plus.notification.messages.upstream

import app.messagestore.JsonMessageBase
import app.notification.ErrorCode
import app.notification.NotificationField
import co.brimevio.plus.utils.moshi.MapJsonAdapter
import co.brimevio.plus.utils.moshi.long
import co.brimevio.plus.utils.moshi.requireString
import co.brimevio.plus.utils.moshi.string
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** Message types of the notification module. */
object NotificationMessageTypes {
    /** Downstream: a notification to show ([co.brimevio.plus.notification.messages.downstream.NotificationMessage]) */
    const val NOTIFICATION = 1
    const val NOTIFICATION_ACTION = 2
    const val NOTIFICATION_REPORT = 8
    const val NOTIFICATION_PERMISSION = 9
}

/**
 * Reports what became of notification [originalMessageId]: its [status] code, the failures of its
 * build steps, the counts of problems found in its data, the steps given up after too many
 * failures, and a random [nonce].
 */
class NotificationReportMessage(
    val originalMessageId: String,
    val status: Int,
    val fieldErrors: Map<NotificationField, List<String>>?,
    val errorCounts: Map<ErrorCode, Int>?,
    val skippedSteps: List<NotificationField>?,
    val nonce: String
) : JsonMessageBase<NotificationReportMessage>(NotificationMessageTypes.NOTIFICATION_REPORT, { ReportAdapter(it) }) {

    /** Step and error names are written by their enums' adapters, as wire names. */
    private class ReportAdapter(moshi: Moshi) : MapJsonAdapter<NotificationReportMessage>() {
        private val fieldErrorsAdapter: JsonAdapter<Map<NotificationField, List<String>>> = moshi.adapter(
            Types.newParameterizedType(Map::class.java, NotificationField::class.java,
                Types.newParameterizedType(List::class.java, String::class.java)))
        private val errorCountsAdapter: JsonAdapter<Map<ErrorCode, Int>> = moshi.adapter(
            Types.newParameterizedType(Map::class.java, ErrorCode::class.java, Int::class.javaObjectType))
        private val stepsAdapter: JsonAdapter<List<NotificationField>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, NotificationField::class.java))

        override fun toMap(value: NotificationReportMessage): Map<String, Any?> = linkedMapOf(
            "orig_msg_id" to value.originalMessageId,
            "status" to value.status,
            "build_errs" to value.fieldErrors?.let { fieldErrorsAdapter.toJsonValue(it) },
            "validation_errs" to value.errorCounts?.let { errorCountsAdapter.toJsonValue(it) },
            "skipped" to value.skippedSteps?.let { stepsAdapter.toJsonValue(it) },
            "nonce" to value.nonce
        ).filterValues { it != null }

        override fun fromMap(map: Map<String, Any?>) = NotificationReportMessage(
            map.requireString("orig_msg_id"),
            map.long("status")?.toInt() ?: 0,
            map["build_errs"]?.let { fieldErrorsAdapter.fromJsonValue(it) },
            map["validation_errs"]?.let { errorCountsAdapter.fromJsonValue(it) },
            map["skipped"]?.let { stepsAdapter.fromJsonValue(it) },
            map.requireString("nonce")
        )
    }
}

/**
 * Tells that the user acted on notification [originalMessageId]: [status] is "clicked",
 * "dismissed" or "app_download" (an offered app started downloading), [buttonId] the clicked
 * button (null for the notification itself) and
 * [millisSincePublish] the time since the notification was shown, when known.
 */
class NotificationActionMessage(
    val originalMessageId: String,
    val status: String,
    val buttonId: String?,
    val millisSincePublish: Long?
) : JsonMessageBase<NotificationActionMessage>(NotificationMessageTypes.NOTIFICATION_ACTION, { ActionAdapter }) {
    private object ActionAdapter : MapJsonAdapter<NotificationActionMessage>() {
        override fun toMap(value: NotificationActionMessage): Map<String, Any?> = linkedMapOf(
            "orig_msg_id" to value.originalMessageId,
            "status" to value.status,
            "btn_id" to value.buttonId,
            "time_since_publish" to value.millisSincePublish
        ).filterValues { it != null }

        override fun fromMap(map: Map<String, Any?>) = NotificationActionMessage(
            map.requireString("orig_msg_id"), map.requireString("status"), map.string("btn_id"),
            map.long("time_since_publish")
        )
    }

    companion object {
        const val CLICKED = "clicked"
        const val DISMISSED = "dismissed"
        const val APP_DOWNLOAD = "app_download"
    }
}

/**
 * Tells whether this device shows the SDK's notifications: [systemEnabled] is the app's
 * notification permission, [sdkEnabled] the SDK's own switch.
 */
class NotificationPermissionMessage(
    val systemEnabled: Boolean,
    val sdkEnabled: Boolean
) : JsonMessageBase<NotificationPermissionMessage>(NotificationMessageTypes.NOTIFICATION_PERMISSION, { PermissionAdapter }) {
    private object PermissionAdapter : MapJsonAdapter<NotificationPermissionMessage>() {
        override fun toMap(value: NotificationPermissionMessage): Map<String, Any?> =
            linkedMapOf("system_enabled" to value.systemEnabled, "sdk_enabled" to value.sdkEnabled)

        override fun fromMap(map: Map<String, Any?>) =
            NotificationPermissionMessage(map["system_enabled"] == true, map["sdk_enabled"] == true)
    }
}
