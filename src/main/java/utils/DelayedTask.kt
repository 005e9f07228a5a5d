package utils

import app.logging.Logs
import java.util.concurrent.TimeUnit

/**
 * The [action] named [name], to be run once after [delay] [unit]s (see runOnCpuThread). A failure
 * is logged with the name.
 */
open class DelayedTask(
    val name: String,
    val delay: Long,
    val unit: TimeUnit,
    private val action: () -> Unit
) : Runnable {
    override fun run() {
        try {
            action()
        } catch (e: Exception) {
            Logs.logger.errorCause("Task", "Delayed task $name failed", e, *logData())
        }
    }

    protected open fun logData(): Array<Pair<String, Any?>> = emptyArray()
}

/**
 * A DelayedTask scheduled for [value] (for example a retry backoff), which its failure log names.
 */
class DelayedValueTask<T>(name: String, delay: Long, unit: TimeUnit, action: () -> Unit, val value: T) :
    DelayedTask(name, delay, unit, action) {
    override fun logData(): Array<Pair<String, Any?>> = arrayOf("Value" to value)
}
