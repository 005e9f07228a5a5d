package co.brimevio.plus.dranorio.tasks

import android.content.Context
import androidx.work.WorkerParameters
import app.fcm.FcmComponent
import app.logging.Logs
import app.support.SupportUtils
import app.tasks.BaseTask
import cache.TimeSpan
import config.ComponentRegistry
import core.CoreComponent
import tasks.TaskWorker
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

/**
 * Asks the location tracker for a fresh location fix (kept by the tracker for the SDK's location
 * data), then schedules the next request after the configured location collection interval.
 * SupportUtils.scheduleLocationRequests starts or cancels the requests.
 */
class LocationRequestTask(context: Context, params: WorkerParameters) : TaskWorker(context, params) {

    override fun perform(): Result {
        val fcm = ComponentRegistry.instance.getComponent(FcmComponent::class.java)
        val core = ComponentRegistry.instance.getComponent(CoreComponent::class.java)
        if (fcm == null || core == null) {
            Logs.logger.warnData("Location", "Location components are not available yet, will retry")
            return Result.retry()
        }
        val location = fcm.getTracker().getLocationFor(REQUEST_TIMEOUT).blockingGet()
        if (location == null) {
            Logs.logger.debug("Location", "No location received within the request timeout")
        } else {
            Logs.logger.debug("Location", "Location received", "Lat" to location.latitude, "Long" to location.longitude)
        }
        val interval = SupportUtils.locationCollectionInterval(core.appConfig())
        if (interval.toMillis() > 0L) {
            core.taskScheduler().scheduleTask(Options(), null, interval)
        }
        return Result.success()
    }

    /** The one location request chain of the SDK. */
    class Options : BaseTask() {
        override val taskClass: KClass<out TaskWorker> = LocationRequestTask::class
        override val taskName: String = "brimevio_location_request"
    }

    companion object {
        /** How long one request waits for a location fix */
        val REQUEST_TIMEOUT = TimeSpan(30L, TimeUnit.SECONDS)
    }
}
