/*
 * Preloads dialog icons. It gathers the message's action and every button's action, drops nulls,
 * keeps the DialogActions, and starts a download through the pipeline's image loader for each icon
 * URL that isValidUrl accepts.
 */
package app.notification

import co.brimevio.plus.notification.actions.DialogAction
import utilities.BrimevioUtils

class DialogActionsProvider(val builderStep: BuilderStep) : () -> Unit {
    override fun invoke() {
        val pipeline = builderStep.pipeline
        listOfNotNull(pipeline.message.action, *pipeline.message.buttons.map { it.action }.toTypedArray())
            .filterIsInstance<DialogAction>()
            .forEach { dialogAction ->
                if (BrimevioUtils.isValidUrl(dialogAction.iconUrl))
                    pipeline.imageLoader
                        .download(dialogAction.iconUrl!!)
            }
    }
}
