package app.logging

/**
 * Holds the SDK's one logger. Its events go to logcat.
 */
object Logs {
    @JvmField
    val logger: AggregatingLogger = AggregatingLogger().also { it.addAppender(LogcatAppender()) }
}
