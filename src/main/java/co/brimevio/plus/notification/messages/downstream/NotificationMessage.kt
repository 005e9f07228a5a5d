package co.brimevio.plus.notification.messages.downstream

import android.util.Patterns
import app.notification2.NotificationHandler
import java.util.Date

/**
 * A notification sent downstream. The one-letter members keep the names the notification
 * building steps read; their JSON names are in [NotificationMessageJsonAdapter].
 */
class NotificationMessage(
    val messageId: String,
    /** Title, also used as the ticker */
    val t: String? = null,
    val content: String? = null,
    val bigTitle: String? = null,
    val bigContent: String? = null,
    val summary: String? = null,
    /** Picture of the expanded notification */
    val imageUrl: String? = null,
    /** Picture drawn behind the title and content of the collapsed notification */
    val backgroundImageUrl: String? = null,
    /** Name of the small icon drawable */
    val i: String? = null,
    /** URL of a bitmap small icon */
    val j: String? = null,
    /** URL of the large icon */
    val h: String? = null,
    /** Notification channel id */
    val A: String? = null,
    /** LED colour, a number as text (an ARGB int) */
    val p: String? = null,
    /** LED on time in milliseconds */
    val q: Int = 0,
    /** LED off time in milliseconds */
    val r: Int = 0,
    /** URL of a custom sound */
    val soundUrl: String? = null,
    /** Badge count */
    val I: Int? = null,
    /** Priority, -2 to 2 */
    val n: Int = 0,
    /** Ongoing (not dismissible) */
    val y: Boolean = false,
    val action: NotificationHandler? = null,
    val buttons: List<NotificationButton> = emptyList(),
    /** When set and in the future, the notification is shown at this time */
    val scheduledTime: Date? = null
) {
    /** Whether the LED colour is a number and the on/off times are not negative */
    fun c(): Boolean = p?.toDoubleOrNull() != null && q >= 0 && r >= 0

    /** Whether a custom sound URL is given */
    fun d(): Boolean = soundUrl != null && Patterns.WEB_URL.matcher(soundUrl).matches()

    override fun toString(): String = "NotificationMessage(messageId=$messageId, title=$t)"
}
