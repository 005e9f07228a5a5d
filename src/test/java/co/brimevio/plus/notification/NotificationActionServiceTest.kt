/*
 * Runs a shown notification's three PendingIntents through NotificationActionService and checks
 * each local effect and the report sent upstream. One downstream parcel is handled by the hub, and
 * the test waits for the single notification it posts. Then its content intent, its one button's
 * intent and its delete intent are sent in that order. The interaction reports are read back from
 * the parcels sent over FCM and must arrive in the same order, each naming the original message.
 */
package co.brimevio.plus.notification

import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.TestSdk

/**
 * Clicks on a shown notification and its buttons, and its dismissal, reach
 * NotificationActionService through the notification's PendingIntents: the click runs the
 * message's (or button's) action and each interaction is reported upstream.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationActionServiceTest {
    private val app = RuntimeEnvironment.getApplication() as Application
    /**
     * The manager's shadow lists what has been posted, which is how the notification is found and
     * later seen to be gone.
     */
    private val manager = app.getSystemService(NotificationManager::class.java)

    /** Hands [pendingIntent]'s intent to the service, as the system does on the user's action. */
    private fun send(pendingIntent: PendingIntent) {
        // Robolectric does not run a PendingIntent's target, so the intent it saved is handed to a
        // freshly built service, with flags 0 and start id 1.
        Robolectric.buildService(NotificationActionService::class.java, shadowOf(pendingIntent).savedIntent)
            .create().startCommand(0, 1)
        // Idling runs whatever the service posted to the main thread, such as starting an
        // activity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun clicksRunTheActionsAndInteractionsAreReportedUpstream() {
        val core = TestSdk.start()
        // The inner "t1" map is the notification message: its own action and its single button
        // open different URLs, so each click can be told apart by the URL it opens.
        core.messagingHub().handleParcel(mapOf("message_id" to "parcel", "t1" to mapOf(
            "message_id" to "m1", "title" to "T",
            "action" to mapOf("action_type" to "U", "url" to "https://example.com/offer"),
            "buttons" to listOf(mapOf("btn_id" to "open", "btn_content" to "Open",
                "btn_action" to mapOf("action_type" to "U", "url" to "https://example.com/button"))))))
        // Posting is asynchronous, so this polls until a notification is listed; single() also
        // fails if more than one was posted.
        val notification = TestSdk.await(5, { it.isNotEmpty() }) { shadowOf(manager).allNotifications }.single()

        send(notification.contentIntent)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.com/offer"), view.data)

        // The button runs its own action, not the message's, and the notification is cancelled
        // afterwards.
        send(notification.actions.single().actionIntent)
        assertEquals(Uri.parse("https://example.com/button"), shadowOf(app).nextStartedActivity.data)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        send(notification.deleteIntent)
        // Each FCM parcel is JSON whose "t2" list holds reports. The lists are flattened across
        // parcels so reports split between parcels still count, and the wait ends once three are
        // seen.
        val reports = TestSdk.await(10, { it.size >= 3 }) {
            TestSdk.fcmParcels().values.map { Moshi.Builder().build().adapter(Map::class.java).fromJson(it)!! }
                .flatMap { (it["t2"] as? List<*>).orEmpty() }.map { it as Map<*, *> }
        }
        // The content click carries no button id, the button click carries "open", and the
        // dismissal comes last.
        assertEquals(listOf("clicked" to null, "clicked" to "open", "dismissed" to null),
            reports.map { it["status"] to it["btn_id"] })
        assertTrue(reports.all { it["orig_msg_id"] == "m1" })
        assertNotNull(reports.first()["time_since_publish"])
    }
}
