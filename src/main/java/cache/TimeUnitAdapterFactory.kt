/*
 * Lets Moshi read and write TimeSpan as a bare integer whose unit comes from one of five
 * annotations on the field. create answers only for the exact TimeSpan type and picks the first of
 * the field's annotations found in TIME_UNIT_ANNOTATIONS, falling back to milliseconds. The
 * returned TimeUnitAdapter keeps that annotation class and converts with it in both directions.
 */
package cache

import co.brimevio.plus.utils.Days
import co.brimevio.plus.utils.Hours
import co.brimevio.plus.utils.Millis
import co.brimevio.plus.utils.Minutes
import co.brimevio.plus.utils.Seconds
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

internal object TimeUnitAdapterFactory : JsonAdapter.Factory {
    val TIME_UNIT_ANNOTATIONS = setOf(
        Millis::class.java,
        Seconds::class.java,
        Minutes::class.java,
        Hours::class.java,
        Days::class.java
    )

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null tells Moshi to ask the next factory; subclasses of TimeSpan do not pass
        // this check.
        if (type != TimeSpan::class.java) {
            return null
        }

        for (annotation in annotations) {
            val annotationClass = TIME_UNIT_ANNOTATIONS.firstOrNull {
                annotation.annotationClass.java == it }
            if (annotationClass != null) {
                return TimeUnitAdapter(annotationClass)
            }
        }

        return TimeUnitAdapter(Millis::class.java)
    }


    /**
     * timeUnitAnnotation holds an annotation class, not an instance; any class outside the five
     * throws when reading or writing.
     */
    class TimeUnitAdapter(private val timeUnitAnnotation: Any) : JsonAdapter<TimeSpan?>() {
        override fun fromJson(reader: JsonReader): TimeSpan? {
            // The JSON holds a bare integer amount, or null as toJson writes a null span; the unit
            // comes only from the annotation.
            if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
            val timeAmount = reader.nextLong()
            val timeUnit = when {
                timeUnitAnnotation == Millis::class.java -> TimeUnit.MILLISECONDS
                timeUnitAnnotation == Seconds::class.java -> TimeUnit.SECONDS
                timeUnitAnnotation == Minutes::class.java -> TimeUnit.MINUTES
                timeUnitAnnotation == Hours::class.java -> TimeUnit.HOURS
                timeUnitAnnotation == Days::class.java -> TimeUnit.DAYS
                else -> { throw IllegalArgumentException(
                    "Invalid time unit annotation $timeUnitAnnotation") }
            }

            return TimeSpan(timeAmount, timeUnit)
        }

        override fun toJson(writer: JsonWriter, value: TimeSpan?) {
            // Conversion truncates toward zero, so TimeSpan(90, SECONDS) written under Minutes
            // gives 1, which reads back as one minute. Minutes goes through the unit directly
            // because TimeSpan has no toMinutes.
            val timeValue = when {
                timeUnitAnnotation == Millis::class.java -> value?.toMillis()
                timeUnitAnnotation == Seconds::class.java -> value?.toSeconds()
                timeUnitAnnotation == Minutes::class.java -> value?.let { it.unit.toMinutes(it.amount) }
                timeUnitAnnotation == Hours::class.java -> value?.toHours()
                timeUnitAnnotation == Days::class.java -> value?.toDays()
                else -> { throw IllegalArgumentException(
                    "Invalid time unit annotation $timeUnitAnnotation") }
            }
            writer.value(timeValue)
        }
    }
}
