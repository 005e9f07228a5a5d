package analytics

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.PeriodicWorkRequest
import app.internal.BrimevioConfig
import app.logging.Logs
import app.messagestore.MessagingHub
import app.support.SupportUtils
import app.tasks.TaskScheduler
import co.brimevio.plus.dranorio.CollectorSettings
import collection.Collectable
import dranorio.collection.DranorioCollectionJob
import io.reactivex.Completable
import java.util.concurrent.TimeUnit

/**
 * Schedules the collection of the [collectables] and runs it. The collection worker finds it in
 * the ComponentRegistry, where SDK start-up must register it.
 */
class CollectionController(
    private val taskScheduler: TaskScheduler,
    private val messagingHub: MessagingHub,
    private val brimevioConfig: BrimevioConfig,
    collectables: List<Collectable>
) {
    val collectables = collectables.associateBy { it.id }

    /**
     * The config may override each of the collectable's default settings.
     */
    fun settingsOf(collectable: Collectable): CollectorSettings =
        SupportUtils.getCollectableSettings(brimevioConfig, collectable)

    /**
     * Schedules the collectable's collection as unique periodic work, once every repeat interval.
     */
    fun scheduleCollection(collectable: Collectable) {
        val workManager = taskScheduler.workManager() ?: return
        val settings = settingsOf(collectable)
        val job = DranorioCollectionJob(collectable, settings)
        val request = PeriodicWorkRequest.Builder(
            job.taskClass.java,
            settings.repeatInterval.toMillis(), TimeUnit.MILLISECONDS,
            settings.flexTime.toMillis(), TimeUnit.MILLISECONDS
        )
            .setConstraints(Constraints.Builder().setRequiredNetworkType(job.trigger).build())
            .setInputData(job.inputData)
            .addTag(job.taskName)
            .build()
        val policy = if (job.mode == ExistingWorkPolicy.KEEP) ExistingPeriodicWorkPolicy.KEEP else ExistingPeriodicWorkPolicy.UPDATE
        Logs.logger.infoData("Dranorio", "Scheduling collection", "Collectable" to collectable.id,
            "Interval" to settings.repeatInterval.toMillis())
        workManager.enqueueUniquePeriodicWork(job.taskName, policy, request)
    }

    /**
     * Collects the data of the collectable with [collectableId] and sends every message upstream
     * with the collectable's send priority.
     */
    fun collect(collectableId: String): Completable {
        val collectable = collectables[collectableId]
            ?: return Completable.error(IllegalArgumentException("Unknown collectable: $collectableId"))
        val settings = settingsOf(collectable)
        return collectable.collect()
            .doOnNext { messagingHub.send(it, settings.sendPriority) }
            .ignoreElements()
    }
}
