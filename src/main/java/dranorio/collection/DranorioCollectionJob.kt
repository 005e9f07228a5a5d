package dranorio.collection

import collection.Collectable
import co.brimevio.plus.dranorio.CollectorSettings
import co.brimevio.plus.dranorio.tasks.DranorioCollectionTask
import kotlin.reflect.KClass
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.Data
import app.tasks.BaseTask
import tasks.TaskWorker

class DranorioCollectionJob(
    val config: Collectable,
    val settings: CollectorSettings
) : BaseTask() {
    /**
     * The network condition follows the config; collection only waits for connectivity when
     * requiresNetwork is set.
     */
    override val trigger: NetworkType
        get() = if (config.requiresNetwork) NetworkType.CONNECTED else NetworkType.NOT_REQUIRED

    override val taskClass: KClass<out TaskWorker>
        get() = DranorioCollectionTask::class

    /**
     * The config id makes the name distinct for each collection config.
     */
    override val taskName: String
        get() = "brimevio_collection_${config.id}"

    override val mode: ExistingWorkPolicy
        get() = ExistingWorkPolicy.KEEP

    /**
     * The worker finds the collectable by its id and gives up after maxAttempts tries.
     */
    override val inputData: Data
        get() = Data.Builder()
            .putString(DranorioCollectionTask.DATA_COLLECTABLE_ID, config.id)
            .putInt(DranorioCollectionTask.DATA_MAX_ATTEMPTS, settings.maxAttempts)
            .build()
}
