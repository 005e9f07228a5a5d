package y5

/**
 * Stand-in for firebase-messaging's TopicsSubscriber (not public in the library): it syncs the
 * pending topic operations.
 */
interface s_2 {
    fun startTopicsSyncIfNecessary()
}
