package analytics.session

/**
 * Notified with the name of each analytics event sent by the test commands.
 */
interface EventListener {
    fun onEvent(name: String)
}
