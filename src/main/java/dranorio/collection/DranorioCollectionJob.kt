package dranorio.collection

import adapters.CollectionConfig
import co.brimevio.plus.dranorio.CollectorSettings
import co.brimevio.plus.dranorio.tasks.DranorioCollectionTask
import kotlin.reflect.KClass
import s0.e_2
import s0.n_2
import app.tasks.BaseTask
import tasks.TaskWorker

class DranorioCollectionJob(
    val config: CollectionConfig,
    val settings: CollectorSettings
) : BaseTask() {
    override val priority by settings::priority
    /**
     * The network condition follows the config; collection only waits for connectivity when
     * requiresNetwork is set.
     */
    override val trigger: n_2
        get() = if (config.requiresNetwork) n_2.CONNECTED else n_2.NOT_REQUIRED

    override val taskClass: KClass<out TaskWorker>
        get() = DranorioCollectionTask::class

    /**
     * The config id makes the name distinct for each collection config.
     */
    override val taskName: String
        get() = "brimevio_collection_${config.id}"

    override val mode: e_2
        get() = e_2.KEEP

    override val inputData by settings::inputData

    override val outputData by settings::outputData
}
