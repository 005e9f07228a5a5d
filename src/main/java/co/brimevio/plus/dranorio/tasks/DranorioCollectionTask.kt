/*
 * Runs one collection as WorkManager work: reads the collectable id and attempt limit from the
 * input keys below, gets the CollectionController from the ComponentRegistry and blocks until its
 * collect call ends.
 */
package co.brimevio.plus.dranorio.tasks

import analytics.CollectionController
import android.content.Context
import androidx.work.WorkerParameters
import app.logging.Logs
import config.ComponentRegistry
import tasks.TaskWorker

/**
 * Runs one collection of the collectable named in its input. A failed run is retried until
 * it has been tried the input's maximum number of attempts.
 */
class DranorioCollectionTask(context: Context, params: WorkerParameters) : TaskWorker(context, params) {

    override fun perform(): Result {
        // Without an id there is nothing to collect, so the work fails and is not run again.
        val collectableId = inputData.getString(DATA_COLLECTABLE_ID) ?: return Result.failure()
        // A missing limit reads as 1, so a failed collection is then never retried.
        val maxAttempts = inputData.getInt(DATA_MAX_ATTEMPTS, 1)
        val controller = ComponentRegistry.instance.getComponent(CollectionController::class.java)
        // This retry does not check maxAttempts, so it repeats until the controller is registered.
        if (controller == null) {
            Logs.logger.warnData("Dranorio", "Collection controller is not available yet, will retry",
                "Collectable" to collectableId)
            return Result.retry()
        }
        return try {
            controller.collect(collectableId).blockingAwait()
            Result.success()
        } catch (e: Exception) {
            Logs.logger.errorCause("Dranorio", "Collection failed", e, "Collectable" to collectableId,
                "Attempt" to runAttemptCount + 1)
            // runAttemptCount starts at 0, so +1 is this run's number. With maxAttempts 3, runs 1
            // and 2 retry and run 3 fails.
            if (runAttemptCount + 1 < maxAttempts) Result.retry() else Result.failure()
        }
    }

    companion object {
        const val DATA_COLLECTABLE_ID = "collectable_id"
        const val DATA_MAX_ATTEMPTS = "max_attempts"
    }
}
