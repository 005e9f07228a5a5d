package co.brimevio.plus.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Serves [baseType] (without qualifier annotations): the subtype of each JSON object is picked
 * by the string under [labelKey], and written back under it.
 *
 * An object whose label is not registered is read by [fallbackAdapterFactory]; an object with no
 * label at all, or an unknown label when there is no fallback factory, gives [fallbackValue]. With
 * neither set, both fail with JsonDataException.
 */
class RuntimeJsonAdapterFactory<T : Any>(private val baseType: Class<T>, private val labelKey: String) : JsonAdapter.Factory {
    private val labels = mutableListOf<String>()
    private val subtypes = mutableListOf<Class<out T>>()
    private val adapterFactories = mutableListOf<(Moshi) -> JsonAdapter<out T>>()

    var fallbackAdapterFactory: ((Moshi) -> JsonAdapter<out T>)? = null
    var fallbackValue: T? = null

    fun registerSubtype(label: String, subtype: Class<out T>, adapterFactory: (Moshi) -> JsonAdapter<out T>): RuntimeJsonAdapterFactory<T> {
        require(label !in labels && subtype !in subtypes) { "Label '$label' or subtype $subtype is already registered" }
        labels.add(label)
        subtypes.add(subtype)
        adapterFactories.add(adapterFactory)
        return this
    }

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty() || Types.getRawType(type) != baseType) return null
        return RuntimeAdapter(moshi).nullSafe()
    }

    @Suppress("UNCHECKED_CAST")
    private inner class RuntimeAdapter(moshi: Moshi) : JsonAdapter<T>() {
        private val adapters = adapterFactories.map { it(moshi) as JsonAdapter<T> }
        private val fallbackAdapter = fallbackAdapterFactory?.invoke(moshi) as JsonAdapter<T>?

        override fun fromJson(reader: JsonReader): T? {
            val value = reader.readJsonValue() as? Map<String, Any?>
                ?: throw JsonDataException("Expected a JSON object for ${baseType.simpleName} at ${reader.path}")
            val label = value[labelKey] as? String
                ?: return fallbackValue ?: throw JsonDataException("Missing label '$labelKey' for ${baseType.simpleName}")
            val index = labels.indexOf(label)
            val adapter = if (index >= 0) adapters[index] else fallbackAdapter
                ?: return fallbackValue ?: throw JsonDataException("Unknown label '$label' for ${baseType.simpleName}")
            return adapter.fromJsonValue(value)
        }

        override fun toJson(writer: JsonWriter, value: T?) {
            val index = subtypes.indexOf(value!!.javaClass)
            val adapter = if (index >= 0) adapters[index] else fallbackAdapter
                ?: throw IllegalArgumentException("${value.javaClass} is not a registered subtype of ${baseType.simpleName}")
            val map = (adapter.toJsonValue(value) as? Map<String, Any?>)?.toMutableMap() ?: mutableMapOf()
            if (index >= 0) map[labelKey] = labels[index]
            writer.jsonValue(map)
        }
    }
}
