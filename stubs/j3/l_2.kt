package j3

import com.airbnb.lottie.parser.moshi.JsonReader

/**
 * Stand-in for Lottie's package-private JsonUtils.
 */
object l_2 {
    /** Reads a number, or the first number of an array. */
    @JvmStatic
    fun d(reader: JsonReader): Float {
        return when (val token = reader.peek()) {
            JsonReader.Token.NUMBER -> reader.nextDouble().toFloat()
            JsonReader.Token.BEGIN_ARRAY -> {
                reader.beginArray()
                val value = reader.nextDouble().toFloat()
                while (reader.hasNext()) reader.skipValue()
                reader.endArray()
                value
            }
            else -> throw IllegalArgumentException("Unknown value for token of type $token")
        }
    }
}
