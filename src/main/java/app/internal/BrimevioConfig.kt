package app.internal

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Types

/**
 * The SDK config, kept in the "brimevio_config" preferences. Values from the remote config are
 * written with the update methods; a missing or unreadable value gives the caller's default.
 * Numbers are read whichever number type they were stored as.
 */
class BrimevioConfig(context: Context, @JvmField val moshi: BrimevioMoshi) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("brimevio_config", Context.MODE_PRIVATE)

    private val stringListAdapter by lazy {
        moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java))
    }

    private fun value(key: String): Any? = preferences.all[key]

    fun has(key: String): Boolean = preferences.contains(key)

    fun getString(key: String, defaultValue: String): String = value(key)?.toString() ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = when (val v = value(key)) {
        is Boolean -> v
        is String -> v.toBooleanStrictOrNull() ?: defaultValue
        else -> defaultValue
    }

    fun getInteger(key: String, defaultValue: Int): Int = when (val v = value(key)) {
        is Number -> v.toInt()
        is String -> v.toIntOrNull() ?: defaultValue
        else -> defaultValue
    }

    fun getLong(key: String, defaultValue: Long): Long = when (val v = value(key)) {
        is Number -> v.toLong()
        is String -> v.toLongOrNull() ?: defaultValue
        else -> defaultValue
    }

    /**
     * The list is stored as a JSON array of strings.
     */
    fun getStringList(key: String, defaultValue: List<String>): List<String> {
        val json = value(key) as? String ?: return defaultValue
        return try {
            stringListAdapter.fromJson(json) ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }

    /**
     * The object is stored as JSON written by the Moshi adapter for [type].
     */
    fun <T> getObject(key: String, type: Class<T>, defaultValue: T): T {
        val json = value(key) as? String ?: return defaultValue
        return try {
            moshi.adapter(type).fromJson(json) ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun updateBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun updateString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun updateLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun <T> updateObject(key: String, type: Class<T>, value: T) =
        preferences.edit().putString(key, moshi.adapter(type).toJson(value)).apply()
}
