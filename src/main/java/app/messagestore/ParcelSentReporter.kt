/*
 * Builds one aggregate log line for sent parcels, listing their ids and a message total.
 */
package app.messagestore

import app.logging.AggregatingLogger.AggregateEvent

val ParcelSentReporter: AggregateEvent.() -> Unit = {
    withMessage("${events.size} Parcels successfully sent")

    withData("Parcel Ids", events.map {
        it.logData["Id"]
    })

    withData("Total Messages", events.sumBy {
        // Entries whose count is missing or not an Int add zero to the sum.
        it.logData["Message Count"] as? Int ?: 0
    })

    withData("Total Messages", events.sumBy {
        it.logData["Message Count"] as? Int ?: 0
    })
}
