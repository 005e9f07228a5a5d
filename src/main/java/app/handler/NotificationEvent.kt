package app.handler

import android.content.Context
import app.internal.BrimevioMoshi
import co.brimevio.plus.notification.messages.downstream.NotificationMessage

/**
 * A click on [message]'s notification, or on its button [clickedButtonId] (null for the
 * notification itself), handed to the action that runs for it.
 */
class NotificationEvent(
    val context: Context,
    val message: NotificationMessage,
    val clickedButtonId: String?,
    val moshi: BrimevioMoshi
)
