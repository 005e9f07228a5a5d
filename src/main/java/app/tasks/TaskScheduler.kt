/*
 * Builds one WorkManager request per BaseTask, with merged input, the task's network constraint,
 * an optional delay and a tag. It then enqueues or cancels that request as unique work under the
 * task name.
 */
package app.tasks

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.logging.Logs
import cache.TimeSpan
import java.util.concurrent.TimeUnit

/**
 * Schedules the SDK's tasks as unique WorkManager work named by each task's taskName.
 */
class TaskScheduler(private val context: Context) {

    /**
     * Null when WorkManager is not initialised in this process.
     */
    fun workManager(): WorkManager? = try {
        WorkManager.getInstance(context)
    } catch (e: IllegalStateException) {
        Logs.logger.errorCause("Task", "WorkManager is not available", e)
        null
    }

    fun scheduleTask(task: BaseTask, data: Data? = null, initialDelay: TimeSpan? = null) {
        // Without WorkManager the request is dropped; the failure was already logged in
        // workManager().
        val workManager = workManager() ?: return
        val input = Data.Builder().putAll(task.inputData)
        // This is added after the task's own input, so the caller's value wins on a shared key:
        // inputData {n=1} with data {n=2} yields n=2.
        if (data != null) input.putAll(data)
        val constraints = Constraints.Builder().setRequiredNetworkType(task.trigger).build()
        val request = OneTimeWorkRequest.Builder(task.taskClass.java)
            .setConstraints(constraints)
            .setInputData(input.build())
            .addTag(task.taskName)
        if (initialDelay != null) request.setInitialDelay(initialDelay.toMillis(), TimeUnit.MILLISECONDS)
        Logs.logger.traceData("Task", "Scheduling task", "Task" to task.taskName,
            "Delay" to initialDelay?.toMillis())
        // With the default REPLACE mode, a pending or running run of the same name is cancelled,
        // so rescheduling restarts the delay.
        workManager.enqueueUniqueWork(task.taskName, task.mode, request.build())
    }

    fun cancel(task: BaseTask) {
        Logs.logger.traceData("Task", "Canceling task", "Task" to task.taskName)
        workManager()?.cancelUniqueWork(task.taskName)
    }
}
