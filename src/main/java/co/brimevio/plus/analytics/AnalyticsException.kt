package co.brimevio.plus.analytics

/**
 * An analytics failure that carries extra log pairs in [data], appended to the log entry of
 * whoever reports it.
 */
class AnalyticsException(message: String, vararg data: Pair<String, Any?>) : Exception(message) {
    val data: Array<Pair<String, Any?>> = arrayOf(*data)
}
