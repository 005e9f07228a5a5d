package core

/**
 * Handles the admin/test commands it knows by id; [handle] returns false for an unknown id.
 */
interface CommandHandler {
    fun handle(commandId: String, listener: CommandListener?): Boolean
}

/**
 * The party that issued a command.
 */
interface CommandListener

/**
 * A component that command handlers look up in the component registry.
 */
interface CommandComponent
