package co.brimevio.plus

import androidx.work.BackoffPolicy
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson
import java.util.Locale

/**
 * WorkManager's BackoffPolicy in JSON (task settings in the config): the lowercase constant
 * name, "linear" or "exponential".
 */
class BackoffPolicyAdapter {
    @ToJson
    fun toJson(policy: BackoffPolicy): String = policy.name.lowercase(Locale.ROOT)

    @FromJson
    fun fromJson(json: String): BackoffPolicy = BackoffPolicy.values()
        .firstOrNull { it.name.equals(json, ignoreCase = true) }
        ?: throw JsonDataException("Unknown backoff policy '$json'")
}
