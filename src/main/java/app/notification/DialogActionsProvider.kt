package app.notification

import co.brimevio.plus.notification.actions.DialogAction
import utils.isWebUrl

class DialogActionsProvider(val builderStep: BuilderStep) : () -> Unit {
    override fun invoke() {
        val pipeline = builderStep.pipeline
        // Collects the message's own action and every button action, dropping nulls.
        listOfNotNull(pipeline.message.action, *pipeline.message.buttons.map { it.action }.toTypedArray())
            .filterIsInstance<DialogAction>()
            .forEach { dialogAction ->
                if (dialogAction.iconUrl?.isWebUrl() == true)
                    // Only dialog actions whose icon URL is a web URL get their icon downloaded.
                    pipeline.imageDownloader
                        .download(dialogAction.iconUrl!!)
            }
    }
}
