/*
 * Logs any throwable passed to it at error level under the Debug tag, through one shared instance.
 */
package app.notify

import app.logging.Logs

class ErrorLogger : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        Logs.logger.error("Debug", it)
    }

    companion object {
        @JvmField
        val instance: ErrorLogger = ErrorLogger()
    }
}
