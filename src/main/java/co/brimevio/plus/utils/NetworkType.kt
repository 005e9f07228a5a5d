package co.brimevio.plus.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson
import java.util.Locale
import androidx.work.NetworkType as WorkNetworkType

/**
 * The network a task needs, as WorkManager's NetworkType; in JSON (task settings in the config)
 * it is the lowercase constant name, e.g. "connected".
 */
object NetworkType {
    class Adapter {
        @ToJson
        fun toJson(type: WorkNetworkType): String = type.name.lowercase(Locale.ROOT)

        @FromJson
        fun fromJson(json: String): WorkNetworkType = WorkNetworkType.values()
            .firstOrNull { it.name.equals(json, ignoreCase = true) }
            ?: throw JsonDataException("Unknown network type '$json'")
    }
}
