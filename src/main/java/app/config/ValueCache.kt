package app.config

import java.util.Collections

/**
 * Values kept in memory by key; CrossProcessLock merges newly received maps into [values].
 */
class ValueCache {
    val values: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())
}
