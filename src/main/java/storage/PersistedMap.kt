package storage

import android.content.SharedPreferences
import cache.TimeSpan
import com.squareup.moshi.JsonAdapter

/**
 * String-keyed values kept as JSON in their own preferences, each with the time it was written.
 */
class PersistedMap<T>(
    private val preferences: SharedPreferences,
    private val type: Class<T>,
    private val adapter: JsonAdapter<T>,
    private val expiry: TimeSpan?
) {
    /**
     * Null when the key is missing, expired or unreadable; an expired or unreadable entry is
     * removed.
     */
    operator fun get(key: String): T? {
        val stored = preferences.getString(key, null) ?: return null
        val time = stored.substringBefore(SEPARATOR).toLongOrNull()
        val value = try {
            adapter.fromJson(stored.substringAfter(SEPARATOR))
        } catch (e: Exception) {
            null
        }
        if (time == null || value == null ||
            (expiry != null && System.currentTimeMillis() - time > expiry.toMillis())) {
            remove(key)
            return null
        }
        return type.cast(value)
    }

    operator fun set(key: String, value: T) {
        preferences.edit().putString(key, "${System.currentTimeMillis()}$SEPARATOR${adapter.toJson(value)}").apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    /** Keys of the stored entries, expired ones included until they are read. */
    val keys: Set<String>
        get() = preferences.all.keys.toSet()

    /** Every unexpired, readable value. */
    val values: List<T>
        get() = keys.mapNotNull { get(it) }

    private companion object {
        const val SEPARATOR = "|"
    }
}
