package model

/**
 * A keyed entry; GenericDispatcher's Predicate form keeps the entries whose [key] matches.
 */
interface Entry {
    val key: Any?
}
