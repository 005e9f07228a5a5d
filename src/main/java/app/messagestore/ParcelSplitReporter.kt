/*
 * Builds one aggregate log line reporting how many large parcels are being split, with their ids.
 */
package app.messagestore

import app.logging.AggregatingLogger.AggregateEvent

val ParcelSplitReporter: AggregateEvent.() -> Unit = {
    withMessage("Splitting ${events.size} large parcels in to smaller parcels")

    withData("Original Parcel Ids", events.map {
        it.logData["Original Parcel Id"]
    })
}
