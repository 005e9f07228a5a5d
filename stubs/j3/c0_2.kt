package j3

import com.airbnb.lottie.parser.moshi.JsonReader

/**
 * Stand-in for Lottie's package-private ValueParser: reads one value, scaled by [j]'s scale.
 */
fun interface c0_2<V> {
    fun j(reader: JsonReader, scale: Float): V
}
