package messaging

import app.logging.Logs

/**
 * Logs a failure to restore the persisted upstream messages at start-up.
 */
object RestoreErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logs.logger.errorCause("Messaging", "Restoring persisted upstream messages failed", error)
    }
}
