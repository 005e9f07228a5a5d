/*
 * Ignores each input item and returns the source holder's current value, cast unchecked to R.
 */
package app.notification

import io.reactivex.functions.Function

class ValueMapper<T : Any, R : Any>(source: ResultSource) : Function<T, R> {
    @JvmField val source: ResultSource
    init { this.source = source }
    @Suppress("UNCHECKED_CAST")
    override fun apply(o: T): R { return (source.holder.value as R) }
}
