/*
 * Supplies a Moshi adapter for Map<String, Long> from the owner's Moshi instance; values use the
 * boxed Long class because generic type arguments cannot be primitive.
 */
package cache

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import app.internal.BrimevioMoshi
import kotlin.jvm.internal.Lambda

internal class LongMapAdapterProvider(private val owner: BrimevioMoshi): Lambda<JsonAdapter<Map<String, Long>>>(0), () -> JsonAdapter<Map<String, Long>> {
    override fun invoke(): JsonAdapter<Map<String, Long>> = owner.moshi.adapter(Types.newParameterizedType(
            Map::class.java, String::class.java, Long::class.javaObjectType))
}
