package co.brimevio.plus.utils

import com.squareup.moshi.JsonQualifier

/**
 * Marks a TimeSpan read and written in JSON as a whole number of minutes.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
annotation class Minutes
