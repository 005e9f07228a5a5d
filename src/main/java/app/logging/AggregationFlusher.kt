/*
 * Runs on aggregationScheduler for each keyed event and appends it to its key's pending list. For
 * the first event of a window it opens a delayed flush. That flush later dispatches either the
 * single event or an AggregateEvent of all collected ones, then clears the key.
 */
package app.logging

import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class AggregationFlusher(
    val logger: AggregatingLogger,
    val event: AggregatingLogger.LogEvent
) : Runnable {
    override fun run() {
        val key = event.aggregationKey ?: return
        val delay = event.aggregationWindowMillis ?: return

        if (logger.pendingEvents.containsKey(key).not()) {
            logger.pendingEvents[key] = mutableListOf() // create the event list
        }

        logger.pendingEvents[key]?.add(event) // add the event to the pending events list

        if (logger.pendingFlushes.containsKey(key).not()) {
            // we need to schedule the flush event
            val flush = PublishSubject.create<Boolean>()
            // delay plus firstElement lets only the first emission count, so the window runs from
            // the first event. With 1000 ms and events at 0, 300 and 800 ms, one flush near 1000
            // ms sees three events.
            val ob = flush.delay(delay, TimeUnit.MILLISECONDS, logger.aggregationScheduler).firstElement()

            // flush handler, errors go to a handler without extra tags
            ob.subscribe({ _: Boolean ->
                try {
                    val events = logger.pendingEvents[key]!!
                    if (events.size < 2) {
                        logger.dispatch(event) // no need to aggregate
                    } else {
                        val agEvent = logger.AggregateEvent(
                            events = events,
                            message = event.message,
                            tags = event.tags,
                            level = event.level,
                            throwable = event.throwable,
                            fallbackLevel = event.fallbackLevel
                        )
                        // invoke the aggregator if we have one
                        event.aggregator?.invoke(agEvent)
                        logger.dispatch(agEvent)
                    }
                } catch (e: Exception) {
                    // Failures from the aggregator or appenders are logged as an unkeyed ERROR
                    // event.
                    logger.submit(logger.LogEvent(
                        message = e.message ?: "",
                        level = LogLevel.ERROR, throwable = e))
                }
                flush.onComplete()
                // Removing both entries lets the key's next event open a fresh window.
                logger.pendingFlushes.remove(key)
                logger.pendingEvents.remove(key)
            }, { e -> logger.submit(logger.LogEvent(message = e.message ?: "", level = LogLevel.ERROR, throwable = e)) })

            // The subscription above must exist before the onNext below, because a PublishSubject
            // drops emissions made before anyone subscribes.
            logger.pendingFlushes[key] = flush

        }

        logger.pendingFlushes[key]?.onNext(true)
    }
}
