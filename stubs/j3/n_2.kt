package j3

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.parser.moshi.JsonReader
import com.airbnb.lottie.value.Keyframe

/**
 * Stand-in for Lottie's package-private KeyframesParser.
 */
object n_2 {
    /**
     * Reads an animatable property object: its "k" value is either a static value, read with
     * [parser], or an array of keyframes ("t" start frame, "s" value).
     */
    @JvmStatic
    fun <T> a(reader: JsonReader, composition: LottieComposition, scale: Float, parser: c0_2<T>): List<Keyframe<T>> {
        val keyframes = ArrayList<Keyframe<T>>()
        reader.beginObject()
        while (reader.hasNext()) {
            if (reader.nextName() != "k") {
                reader.skipValue()
                continue
            }
            if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                reader.beginArray()
                if (reader.peek() == JsonReader.Token.NUMBER) {
                    // A static multi-dimensional value; the parser reads the numbers in the array.
                    keyframes.add(Keyframe(parser.j(reader, scale)))
                } else {
                    while (reader.hasNext()) keyframes.add(keyframe(reader, composition, scale, parser))
                }
                reader.endArray()
            } else {
                keyframes.add(Keyframe(parser.j(reader, scale)))
            }
        }
        reader.endObject()
        return keyframes
    }

    private fun <T> keyframe(reader: JsonReader, composition: LottieComposition, scale: Float, parser: c0_2<T>): Keyframe<T> {
        var startFrame = 0f
        var value: T? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "t" -> startFrame = reader.nextDouble().toFloat()
                "s" -> value = parser.j(reader, scale)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return Keyframe(composition, value, value, null, startFrame, null)
    }
}
