package co.brimevio.plus.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Base of the hand-written adapters: a JSON object is read into a map and written from one.
 * Numbers in the map read from JSON are Doubles; the readers below convert them.
 */
abstract class MapJsonAdapter<T> : JsonAdapter<T>() {
    abstract fun fromMap(map: Map<String, Any?>): T
    abstract fun toMap(value: T): Map<String, Any?>

    override fun fromJson(reader: JsonReader): T? {
        val value = reader.readJsonValue() ?: return null
        @Suppress("UNCHECKED_CAST")
        val map = value as? Map<String, Any?> ?: throw JsonDataException("Expected a JSON object at ${reader.path}")
        return fromMap(map)
    }

    override fun toJson(writer: JsonWriter, value: T?) {
        if (value == null) writer.nullValue() else writer.jsonValue(toMap(value))
    }
}

fun Map<String, Any?>.string(key: String): String? = this[key]?.toString()

fun Map<String, Any?>.requireString(key: String): String =
    string(key) ?: throw JsonDataException("Required value '$key' missing")

fun Map<String, Any?>.long(key: String): Long? = when (val v = this[key]) {
    is Number -> v.toLong()
    is String -> v.toDoubleOrNull()?.toLong()
    else -> null
}

fun Map<String, Any?>.int(key: String): Int? = long(key)?.toInt()

fun Map<String, Any?>.bool(key: String): Boolean? = when (val v = this[key]) {
    is Boolean -> v
    is String -> v.toBoolean()
    else -> null
}
