/*
 * Drives notification messages end to end under Robolectric. push wraps messages in one parcel's
 * "t1" list and hands it to the messaging hub, which builds the notifications and posts them
 * through the NotificationManager. Status reports come back as upstream "t8" messages, which
 * reports reads out of the FCM parcels the test captures. The helpers poll because building runs
 * on other threads and through WorkManager. One test pushes a retry through WorkManager's work
 * database. The scheduled tests reach stored notifications through the component registry to check
 * what is shown at once, kept for later or held back after a missed time.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import app.notification.di.NotificationComponentApi
import com.squareup.moshi.Moshi
import config.ComponentRegistry
import core.CoreComponent
import co.brimevio.plus.notification.BootCompletedReceiver
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import io.reactivex.Completable
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.talrinor.bn.arq.R
import testsupport.TestSdk

/**
 * Notification messages arriving in a push parcel: built and shown, their build problems and
 * failures reported upstream, and scheduled ones kept until their time.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationFlowTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NotificationManager::class.java)
    /**
     * Each test instance starts its own SDK core. The registry lookups in the scheduled tests
     * depend on that start having happened.
     */
    private val core: CoreComponent = TestSdk.start()

    /**
     * Every message goes into a single parcel with the fixed id "parcel", under the type key "t1".
     */
    private fun push(vararg messages: Map<String, Any>) =
        core.messagingHub().handleParcel(mapOf("message_id" to "parcel", "t1" to messages.toList()))

    /**
     * Polls the shadow manager's posted notifications through TestSdk.await until at least count
     * have appeared.
     */
    private fun shown(count: Int) = TestSdk.await(5, { it.size >= count }) { shadowOf(manager).allNotifications }

    /** The notification reports (type 8) sent upstream through FCM, by the notification's message id. */
    private fun reports(count: Int): Map<Any?, Map<*, *>> = TestSdk.await(10, { it.size >= count }) {
        // Each captured FCM parcel is JSON read by Moshi as a plain Map, so its numbers come back
        // as Double. That is why statuses and error counts below are compared as doubles.
        val parcels = TestSdk.fcmParcels().values.map { Moshi.Builder().build().adapter(Map::class.java).fromJson(it)!! }
        // Reports from all parcels are flattened and keyed by orig_msg_id. If one id is reported
        // twice, associateBy keeps the later report.
        parcels.flatMap { (it["t8"] as? List<*>).orEmpty() }.map { it as Map<*, *> }.associateBy { it["orig_msg_id"] }
    }

    @Test
    fun pushedNotificationIsShownAndItsDataProblemsAreReportedWithItsStatus() {
        // The first message names an icon that does not exist and gives its LED colour as a word.
        // The assertions expect two validation errors for it while it is still shown. The second
        // message carries only a title.
        push(mapOf("message_id" to "m1", "title" to "Hello", "content" to "World", "icon" to "no_such_icon",
            "led_color" to "red", "ongoing" to true), mapOf("message_id" to "plain", "title" to "Plain"))

        // Both notifications are posted, and single picks the one titled "Hello".
        val notification = shown(2).single { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "Hello" }
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(manager.getNotificationChannel(notification.channelId))
        // With its named icon missing, the notification falls back to the SDK's own small icon.
        assertEquals(R.drawable.brimevio_ic_notifications, notification.smallIcon?.resId)
        // Masking with both flags and comparing to both shows that each flag is set, whatever
        // other flags are present.
        assertEquals(Notification.FLAG_AUTO_CANCEL or Notification.FLAG_ONGOING_EVENT,
            notification.flags and (Notification.FLAG_AUTO_CANCEL or Notification.FLAG_ONGOING_EVENT))

        val reports = reports(2)
        val report = reports["m1"]!!
        assertEquals(NotificationStatus.PUBLISHED.statusCode.toDouble(), report["status"])
        assertEquals(mapOf("ic_not_exist" to 1.0, "led_format" to 1.0), report["validation_errs"])
        // A message that gives no LED colour has no LED problem.
        assertEquals(null, (reports["plain"]!!["validation_errs"] as Map<*, *>?)?.get("led_format"))
    }

    @Test
    fun unreadableMessageAndFailedBuildAreReportedWithTheirErrors() {
        // A cap of two build attempts gives the failing message exactly one retry before it is
        // reported as FAILED.
        core.appConfig().updateLong("notif_build_max_attempts", 2)
        push(mapOf("message_id" to "bad", "action" to mapOf("action_type" to "U")),
            // Nothing listens on port 1 here: the background picture's download fails at once.
            mapOf("message_id" to "failing", "title" to "T", "bg_url" to "http://127.0.0.1:1/bg.png", "led_color" to "red"))

        // The second attempt, run now as WorkManager runs it once the first one's backoff is over.
        val dao = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao()
        // Waits until the "failing" unique work has one run counted and is ENQUEUED again, which
        // means its first attempt failed and a retry is waiting out its backoff.
        val retry = TestSdk.await(5, { it?.runAttemptCount == 1 && it.state == WorkInfo.State.ENQUEUED }) {
            dao.getWorkSpecIdAndStatesForName("brimevio_notification_build_failing").singleOrNull()?.let { dao.getWorkSpec(it.id) }
        }!!
        // Setting the last-enqueued time to 0 makes the backoff look elapsed. startWork then runs
        // that generation of the work at once.
        dao.setLastEnqueuedTime(retry.id, 0)
        WorkManagerImpl.getInstance(context).startWork(StartStopToken(WorkGenerationalId(retry.id, retry.generation)))

        // Two reports are expected: "bad" after parsing, and "failing" after its second attempt.
        val reports = reports(2)
        assertEquals(NotificationStatus.PARSE_FAILED.statusCode.toDouble(), reports["bad"]!!["status"])
        val failed = reports["failing"]!!
        assertEquals(NotificationStatus.FAILED.statusCode.toDouble(), failed["status"])
        // Only the background image appears among the build errors.
        assertEquals(setOf("bg_img"), (failed["build_errs"] as Map<*, *>).keys)
        // Its problem is counted once, not once per attempt.
        assertEquals(mapOf("led_format" to 1.0), failed["validation_errs"])
        // Neither message produced a notification.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun futureNotificationWaitsStoredAndPastOneIsShownAtOnce() {
        // One day in milliseconds, 86,400,000. It puts "later" a day ahead and "late" a day
        // behind.
        val day = 24 * 3600 * 1000L
        push(mapOf("message_id" to "later", "title" to "Later", "scheduled_time" to System.currentTimeMillis() + day),
            mapOf("message_id" to "late", "title" to "Late", "scheduled_time" to System.currentTimeMillis() - day))

        // The past-due message is shown straight away, and the future one is not.
        assertEquals("Late", shown(1).single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val component = ComponentRegistry.instance.getComponent(NotificationComponentApi::class.java)!!
        val stored = component.getNotificationStorage().scheduledNotifications
        assertNotNull(stored["later"])
        // The past-due message was shown, so it is not stored. The future one stays stored until
        // its time.
        assertNull(stored["late"])
        // The future message also has its unique build work waiting in WorkManager.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("brimevio_notification_build_later").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }

    @Test
    fun afterBootStoredNotificationsAreScheduledAgainOrShown() {
        val scheduled = ComponentRegistry.instance.getComponent(NotificationComponentApi::class.java)!!
            .getNotificationController().scheduledNotificationManager
        val day = 24 * 3600 * 1000L
        // Both are written straight into storage, without a push, as if kept from before a reboot.
        scheduled.storage.saveNotification(NotificationMessage("boot-later", t = "Later", scheduledTime = Date(System.currentTimeMillis() + day)))
        scheduled.storage.saveNotification(NotificationMessage("boot-due", t = "Due", scheduledTime = Date(System.currentTimeMillis() - 60_000)))

        // The boot receiver goes over the stored ones. The past-due one is shown and removed, and
        // the future one is kept.
        BootCompletedReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))

        assertEquals("Due", shown(1).single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertNotNull(scheduled.storage.scheduledNotifications["boot-later"])
        assertNull(scheduled.storage.scheduledNotifications["boot-due"])
    }

    @Test
    fun ofTheNotificationsMissedWhileTheyCouldNotBeShownOnlyOneADayIsShown() {
        val scheduled = ComponentRegistry.instance.getComponent(NotificationComponentApi::class.java)!!
            .getNotificationController().scheduledNotificationManager
        // A minute in the past, so both notifications are already missed.
        val past = Date(System.currentTimeMillis() - 60_000)
        scheduled.storage.saveNotification(NotificationMessage("missed1", t = "A", scheduledTime = past))
        scheduled.storage.saveNotification(NotificationMessage("missed2", t = "B", scheduledTime = past))

        // The pass over the stored notifications; both builds would be queued by its end.
        (DelayFilter(scheduled, 0)(true) as Completable).blockingAwait()
        // After the first notification appears, idling the main looper and draining the SDK thread
        // let any second build finish. That makes the count of 1 final rather than a race.
        shown(1)
        shadowOf(Looper.getMainLooper()).idle()
        TestSdk.drainSdkThread()
        assertEquals(1, shadowOf(manager).allNotifications.size)
        // Both missed notifications leave storage, though only one was shown.
        assertTrue(scheduled.storage.scheduledNotifications.values.isEmpty())
        val missed = NotificationMessage("missed3", scheduledTime = past)
        // A third missed one is held back, since one was shown less than a day ago.
        assertFalse(scheduled.shouldPublish(missed))
        // A day after the last one was shown, one may be shown again.
        TimestampStore(core.storage(), "notification_last_late_display").lastTimestamp =
            System.currentTimeMillis() - 25 * 3600 * 1000L
        // Once the last late display is moved 25 hours back, past a full day, a missed
        // notification may be shown again.
        assertTrue(scheduled.shouldPublish(missed))
    }
}
