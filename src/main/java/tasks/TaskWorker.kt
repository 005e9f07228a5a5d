package tasks

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.logging.Logs

/**
 * Base of the SDK's WorkManager workers. An exception from [perform] is logged and the run is
 * retried later.
 */
abstract class TaskWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    abstract fun perform(): Result

    final override fun doWork(): Result = try {
        perform()
    } catch (e: Exception) {
        Logs.logger.errorCause("Task", "Task ${javaClass.simpleName} failed", e,
            "Attempt" to runAttemptCount)
        Result.retry()
    }
}
