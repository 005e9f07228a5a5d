/*
 * Reports each throwable it receives as an error log entry tagged Debug, through a shared
 * instance.
 */
package app.notify

import app.logging.Logs

class ErrorReporter : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Logs.logger.error("Debug", it)
    }
    companion object {
        @JvmField
        val instance: ErrorReporter = ErrorReporter()
    }
}
