package app.tasks

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import kotlin.reflect.KClass
import tasks.TaskWorker

/**
 * Describes a task for [TaskScheduler]: the worker that runs it, the unique work name, the network
 * it needs, what happens to an already scheduled run of the same name and its fixed input.
 */
abstract class BaseTask {
    abstract val taskClass: KClass<out TaskWorker>

    abstract val taskName: String

    open val trigger: NetworkType
        get() = NetworkType.NOT_REQUIRED

    open val mode: ExistingWorkPolicy
        get() = ExistingWorkPolicy.REPLACE

    /**
     * Given to every run; the data passed to scheduleTask is added over it.
     */
    open val inputData: Data
        get() = Data.EMPTY
}
