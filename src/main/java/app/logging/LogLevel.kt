package app.logging

/**
 * Log levels, from the least to the most severe. Events below a logger's levelFilter are dropped.
 */
enum class LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR, WTF
}
