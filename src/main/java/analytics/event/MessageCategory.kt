package analytics.event

/**
 * The category (action) of an analytics event.
 */
enum class MessageCategory {
    CUSTOM
}
