/*
 * Opens with two JSON extras: the action, parsed as NotificationHandler and kept only if it is a
 * DialogAction, and the message. The component injects Moshi before either is parsed. showDialog
 * maps the buttons to the positive, negative and neutral slots in that order. A click sends
 * CLICKED upstream and then runs that button's action. The icon loads after the dialog is shown.
 * Dismissing the dialog finishes the activity, and onDestroy cancels an icon load still in
 * progress.
 */
package co.brimevio.plus.notification.ui

import actions.ActionRunner
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import app.internal.BrimevioMoshi
import app.logging.Logs
import app.messagestore.MessagingHub
import app.messagestore.SendPriority
import app.notification.di.NotificationComponentApi
import app.notification2.NotificationHandler
import app.threading.BrimevioSchedulers
import app.utils.rx.subscribeSafely
import co.brimevio.plus.notification.actions.DialogAction
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.notification.messages.upstream.NotificationActionMessage
import co.brimevio.plus.utils.FileDownloader
import config.ComponentRegistry
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * Shows the dialog of a [DialogAction]: its title, content and icon, and up to three of its
 * buttons. A button click is reported upstream and runs the button's action; the activity ends
 * with the dialog.
 */
class PopupDialogActivity : Activity() {
    lateinit var moshi: BrimevioMoshi
    lateinit var actionRunner: ActionRunner
    lateinit var messagingHub: MessagingHub
    lateinit var fileDownloader: FileDownloader

    /**
     * Held only so onDestroy can cancel the icon load if the activity ends before the icon
     * arrives.
     */
    private var iconLoading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = ComponentRegistry.instance.getComponent(NotificationComponentApi::class.java)
        // With no component, nothing is injected and action stays null; the cast also turns any
        // handler other than DialogAction into null.
        val action = component?.let {
            it.injectPopupDialogActivity(this)
            intent.getStringExtra(EXTRA_ACTION)?.let { json -> moshi.adapter(NotificationHandler::class.java).fromJson(json) }
        } as? DialogAction
        val message = intent.getStringExtra(EXTRA_MESSAGE)
            ?.takeIf { action != null }
            ?.let { moshi.adapter(NotificationMessage::class.java).fromJson(it) }
        if (action == null || message == null) {
            Logs.logger.warnData("Notification", "Popup dialog opened without its dialog action")
            finish()
            return
        }
        showDialog(action, message)
    }

    private fun showDialog(action: DialogAction, message: NotificationMessage) {
        val builder = AlertDialog.Builder(this)
            .setTitle(action.title)
            .setMessage(action.content)
            .setOnDismissListener { finish() }
        // The first button takes the positive slot, the second the negative and the third the
        // neutral.
        val slots = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
        if (action.buttons.size > slots.size) {
            Logs.logger.warnData("Notification", "A dialog shows at most ${slots.size} buttons, the others are left out",
                "Message Id" to message.messageId)
        }
        val dialog = builder.create()
        action.buttons.take(slots.size).forEachIndexed { index, button ->
            val buttonId = button.a ?: "Button#$index"
            dialog.setButton(slots[index], button.text) { _, _ ->
                messagingHub.send(NotificationActionMessage(message.messageId, NotificationActionMessage.CLICKED, buttonId, null),
                    SendPriority.SOON)
                button.action?.let { actionRunner.run(it, message, buttonId).subscribeSafely(arrayOf("Notification")) }
            }
        }
        // The dialog is shown before the download starts, so it never waits for the icon.
        dialog.show()
        val iconUrl = action.iconUrl
        if (!iconUrl.isNullOrBlank()) {
            // Download and decoding run on the cpu scheduler and setIcon runs on the ui scheduler.
            // A failure, such as a bad URL, an HTTP error or content that is not an image, is only
            // logged and the dialog stays without an icon.
            iconLoading = Single.fromCallable { fileDownloader.loadBitmap(iconUrl) }
                .subscribeOn(BrimevioSchedulers.cpu)
                .observeOn(BrimevioSchedulers.ui)
                .subscribe({ dialog.setIcon(BitmapDrawable(resources, it)) },
                    { Logs.logger.warnCause("Notification", "Could not load the dialog icon", it) })
        }
    }

    override fun onDestroy() {
        // Disposing keeps a late result from setting an icon on the dialog of a destroyed
        // activity.
        iconLoading?.dispose()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_ACTION = "action"
        const val EXTRA_MESSAGE = "message"
    }
}
