package actions

import android.content.Context
import app.handler.NotificationEvent
import app.internal.BrimevioMoshi
import app.notify.ActionTask
import app.notification2.NotificationHandler
import app.threading.BrimevioSchedulers
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import io.reactivex.Completable

/**
 * Runs notification actions on the main thread, as they start activities.
 */
class ActionRunner(private val moshi: BrimevioMoshi, private val context: Context) {
    /** Runs [action] for a click on [message]'s notification, or on its button [buttonId]. */
    fun run(action: NotificationHandler, message: NotificationMessage, buttonId: String?): Completable =
        Completable.fromCallable(ActionTask(action, NotificationEvent(context, message, buttonId, moshi), 5))
            .subscribeOn(BrimevioSchedulers.ui)
}
