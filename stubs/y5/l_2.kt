package y5

/**
 * Stand-in for a firebase-messaging internal: [d] gives the key GenericDispatcher's Predicate form
 * matches entries against.
 */
interface l_2 {
    fun d(): Any?
}
