package app.handlers

import app.core.CrossProcessLock
import app.messagestore.MessageBatch
import app.messagestore.UpstreamMessageSink
import co.brimevio.plus.messaging.UpstreamMessageState
import io.reactivex.functions.Function
import messaging.ParcelSender

/**
 * Kind 4: records the result of sending [parcel] with the courier of [sendTask] (a kind-9
 * CrossProcessLock, whose second is the courier) on the parcel's entries. A delivered parcel's
 * entries leave the store; a failed parcel's entries become Failed, to be sent again later.
 * Gives whether the parcel was delivered.
 */
class ParcelCallbacks(val sendTask: CrossProcessLock, val parcel: MessageBatch, val kind: Int) :
    Function<ParcelSender.SendResult, Boolean> {
    override fun apply(result: ParcelSender.SendResult): Boolean {
        if (result is ParcelSender.SendResult.Failure) {
            val failed = UpstreamMessageState.Failed((sendTask.second as UpstreamMessageSink).deliveryId, parcel.parcelId)
            parcel.entries.forEach { it.setState(failed) }
            return false
        }
        parcel.entries.forEach { it.complete() }
        return true
    }
}
