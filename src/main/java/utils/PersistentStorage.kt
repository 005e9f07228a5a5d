package utils

import android.content.Context
import android.content.SharedPreferences
import cache.TimeSpan
import com.squareup.moshi.JsonAdapter
import storage.PersistedMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The SDK's persisted key-value storage, kept in the "brimevio_store" preferences.
 */
class PersistentStorage(private val context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("brimevio_store", Context.MODE_PRIVATE)

    /**
     * A string property stored under [key]. The default is stored on the first read, so every
     * later read, here or in another instance, sees the same value.
     */
    inner class StoredString(private val key: String, private val default: String) : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): String {
            preferences.getString(key, null)?.let { return it }
            preferences.edit().putString(key, default).apply()
            return default
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            preferences.edit().putString(key, value).apply()
        }
    }

    /**
     * A map stored in its own preferences file named [name], with values written by [adapter].
     * Entries older than [expiry] read as missing; a null expiry keeps them forever.
     */
    fun <T> createStoredMap(name: String, type: Class<T>, adapter: JsonAdapter<T>, expiry: TimeSpan?): PersistedMap<T> =
        PersistedMap(context.getSharedPreferences("brimevio_store_$name", Context.MODE_PRIVATE), type, adapter, expiry)
}
