package app.streams

import app.messagestore.MessagingHub.SendOptions
import app.messagestore.SendPriority
import io.reactivex.functions.Predicate

/**
 * Passes the requests that may complete a full parcel; immediate ones are sent at once anyway.
 */
object PendingSendFilter : Predicate<SendOptions> {
    override fun test(options: SendOptions): Boolean = options.sendPriority != SendPriority.IMMEDIATE
}
