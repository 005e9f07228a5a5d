package app.messagestore

import io.reactivex.functions.Consumer

/**
 * Adds every received map to the extras of the [container], if it has any.
 */
class ExtrasMerger<T>(private val container: JsonMessageBase<*>) : Consumer<Map<String, Any?>> {

    override fun accept(it: Map<String, Any?>) {
        // When extras is null the map is dropped. Keys already present are overwritten.
        container.extras?.putAll(it)
    }
}
