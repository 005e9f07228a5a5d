package r5

/**
 * Stand-in for firebase-messaging's service connection.
 */
class m_2 {
    /**
     * A pending bind request: [a] finishes it (GenericDispatcher kind 11, when its task completes).
     */
    interface a_2 {
        fun a()
    }
}
