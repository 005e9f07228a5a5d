/*
 * Reads one nested notification message with the adapter from the started SDK's Moshi and checks
 * that every action becomes the class its "action_type" picks. The top-level action, a dialog
 * button whose own button carries an action, and an unknown type share one payload, so nesting and
 * the fallback are covered together. A message with only an id checks the defaults for the absent
 * fields.
 */
package co.brimevio.plus.notification.messages.downstream

import co.brimevio.plus.notification.actions.DialogAction
import co.brimevio.plus.notification.actions.DismissAction
import co.brimevio.plus.notification.actions.FallbackAction
import co.brimevio.plus.notification.actions.UrlAction
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestSdk

/** Notification messages read from JSON with the SDK's Moshi: actions picked by "action_type". */
@RunWith(RobolectricTestRunner::class)
class NotificationMessageJsonAdapterTest {

    @Test
    fun actionsAreReadByTypeWithTheFallbackForAnUnknownType() {
        val adapter = TestSdk.start().moshi().adapter(NotificationMessage::class.java)
        // The "Z9" action type has no known mapping and carries an extra field. It must still
        // parse, as FallbackAction, rather than failing the whole message.
        val message = adapter.fromJson("""{"message_id": "m", "title": "T", "scheduled_time": 1700000000000,
            "action": {"action_type": "U", "url": "https://example.com"},
            "buttons": [
              {"btn_id": "d", "btn_action": {"action_type": "G", "title": "Q",
                "buttons": [{"btn_id": "x", "btn_action": {"action_type": "D"}}]}},
              {"btn_id": "new", "btn_action": {"action_type": "Z9", "whatever": 1}}]}""")!!

        assertEquals("https://example.com", (message.action as UrlAction).url)
        // scheduled_time is read as epoch milliseconds into a Date.
        assertEquals(Date(1700000000000), message.scheduledTime)
        val dialog = message.buttons[0].action as DialogAction
        assertEquals("Q", dialog.title)
        assertTrue(dialog.buttons.single().action is DismissAction)
        assertTrue(message.buttons[1].action is FallbackAction)

        // With only an id, the missing action stays null and the missing buttons become an empty
        // list, not null.
        val bare = adapter.fromJson("""{"message_id": "b"}""")!!
        assertNull(bare.action)
        assertTrue(bare.buttons.isEmpty())
    }
}
