/*
 * Returns a new StatusPair(0, false) on each call, the starting state that SendCountCollector sums
 * into.
 */
package app.messagestore

import java.util.concurrent.Callable

object DefaultStateFactory : Callable<StatusPair> {
    override fun call(): StatusPair {
        return StatusPair(0, false)
    }
}
