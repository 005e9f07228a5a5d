package co.brimevio.plus.tasks

import android.content.Context
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import app.logging.Logs
import app.messagestore.SendCountCollector
import app.support.SupportUtils
import app.tasks.BaseTask
import app.threading.BrimevioSchedulers
import co.brimevio.plus.internal.ComponentNotAvailableException
import config.ComponentRegistry
import core.CoreComponent
import io.reactivex.Single
import messaging.ParcelSender
import tasks.TaskWorker

/**
 * The upstream-send job: sends the queued upstream messages in parcels with the first registered
 * courier. Messages that need registration wait until the SDK has started. A failed parcel makes
 * the job run again later.
 */
class UpstreamSenderTask(context: Context, params: WorkerParameters) : TaskWorker(context, params) {

    override fun perform(): Result {
        val hub = (ComponentRegistry.instance.getComponent(CoreComponent::class.java)
            ?: throw ComponentNotAvailableException("core")).messagingHub()
        val sender = hub.parcelSender
        val courier = sender.couriers.firstOrNull()
        if (courier == null) {
            Logs.logger.warnData("Messaging", "No courier is available, upstream messages stay queued")
            return Result.success()
        }
        val maxParcelSize = SupportUtils.getUpstreamMaxParcelSize(hub.brimevioConfig)
        val parcels = Single.fromCallable { sender.makeParcels(SendCountCollector(hub), courier, maxParcelSize) }
            .subscribeOn(BrimevioSchedulers.brimevioThread)
            .blockingGet()
        // Parcels are sent side by side, so slow acknowledgements do not add up.
        val results = Single.merge(parcels.map { sender.sendParcel(it, courier) }).toList().blockingGet()
        return if (results.all { it is ParcelSender.SendResult.Success }) Result.success() else Result.retry()
    }

    object Options : BaseTask() {
        override val taskClass = UpstreamSenderTask::class
        override val taskName = "brimevio_upstream_sender"
        override val trigger: NetworkType
            get() = NetworkType.CONNECTED
    }
}
