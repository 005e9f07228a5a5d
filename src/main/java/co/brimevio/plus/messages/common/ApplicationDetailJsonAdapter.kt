/*
 * Converts ApplicationDetail to and from a JSON object with short or snake_case keys, such as
 * "fit" for firstInstallTime and "sign" for signature. Reading starts every field as null and
 * fills only the keys it finds, so absent or null keys stay null. Writing emits all eight keys,
 * null ones included as far as the writer's serializeNulls setting allows, and sends signature
 * through a list adapter taken from Moshi.
 */
package co.brimevio.plus.messages.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Reads and writes [ApplicationDetail] under snake_case names. Unknown names are skipped.
 */
class ApplicationDetailJsonAdapter(moshi: Moshi) : JsonAdapter<ApplicationDetail>() {
    /**
     * Positions in this list are the indexes that selectName returns and the when below relies on,
     * so adding or reordering a name means changing both together.
     */
    private val options = JsonReader.Options.of(
        "package_name", "app_version", "src", "fit", "lut", "app_name", "sign", "hidden_app")
    private val stringListAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java))

    override fun fromJson(reader: JsonReader): ApplicationDetail {
        var packageName: String? = null
        var appVersion: String? = null
        var installer: String? = null
        var firstInstallTime: Long? = null
        var lastUpdateTime: Long? = null
        var name: String? = null
        var signature: List<String>? = null
        var isHidden: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val index = reader.selectName(options)
            // A JSON null under a known key is consumed and leaves the field null; an unknown key
            // gives index -1, so its value is skipped below instead.
            if (index != -1 && reader.peek() == JsonReader.Token.NULL) {
                reader.nextNull<Any>()
                continue
            }
            when (index) {
                0 -> packageName = reader.nextString()
                1 -> appVersion = reader.nextString()
                2 -> installer = reader.nextString()
                3 -> firstInstallTime = reader.nextLong()
                4 -> lastUpdateTime = reader.nextLong()
                5 -> name = reader.nextString()
                6 -> signature = stringListAdapter.fromJson(reader)
                7 -> isHidden = reader.nextBoolean()
                else -> {
                    // selectName does not consume a name it fails to match, so skipName removes
                    // that name before its value is skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ApplicationDetail(packageName, appVersion, installer, firstInstallTime, lastUpdateTime,
            name, signature, isHidden)
    }

    override fun toJson(writer: JsonWriter, value: ApplicationDetail?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("package_name").value(value.packageName)
        writer.name("app_version").value(value.appVersion)
        writer.name("src").value(value.installer)
        writer.name("fit").value(value.firstInstallTime)
        writer.name("lut").value(value.lastUpdateTime)
        writer.name("app_name").value(value.name)
        writer.name("sign")
        stringListAdapter.toJson(writer, value.signature)
        writer.name("hidden_app").value(value.isHidden)
        writer.endObject()
    }
}
