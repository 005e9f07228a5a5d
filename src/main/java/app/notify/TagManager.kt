package app.notify

import app.messagestore.MessagingHub
import io.reactivex.Completable

/**
 * Subscribes this device to tags, which the server can target notifications at.
 */
class TagManager(val sender: MessagingHub) {
    /** Sends the subscription to [tags] (tag name to value) upstream. */
    fun addTags(tags: Map<String, Any>): Completable = Completable.fromCallable(ActionTask(this, tags, 0))
        .doOnComplete { tags.keys.forEach { TagSubscribedLogger(it)() } }
}
