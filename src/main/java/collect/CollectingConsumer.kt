package collect

import io.reactivex.functions.Consumer

/**
 * Adds every item it receives to [items].
 */
class CollectingConsumer<T>(private val items: MutableList<T>) : Consumer<T> {
    override fun accept(item: T) {
        items.add(item)
    }
}
