package co.brimevio.plus.messages.downstream

import co.brimevio.plus.utils.moshi.MapJsonAdapter
import co.brimevio.plus.utils.moshi.requireString

/**
 * Asks the app to run the admin/test command [commandId] (a core.CommandHandler id).
 */
class CommandMessage(val commandId: String) {
    companion object {
        /** Downstream: a command for the registered command handler */
        const val TYPE = 13
    }
}

/** Reads and writes [CommandMessage]; the id is under "command_id". */
class CommandMessageJsonAdapter : MapJsonAdapter<CommandMessage>() {
    override fun fromMap(map: Map<String, Any?>) = CommandMessage(map.requireString("command_id"))

    override fun toMap(value: CommandMessage): Map<String, Any?> = mapOf("command_id" to value.commandId)
}
