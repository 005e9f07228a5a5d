package app.internal

import app.notify.MoshiConfigurer
import app.notification.ActionAdapterConfig
import analytics.session.GoalAdapterConfigurator
import co.brimevio.plus.internal.DownstreamAdapterFactory
import cache.TimeUnitAdapterFactory
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Holds the SDK's Moshi instance, built once with the common adapters, the notification, goal and
 * other downstream message adapters, and the TimeSpan unit adapters.
 */
class BrimevioMoshi {
    val moshi: Moshi = Moshi.Builder()
        .also(MoshiConfigurer)
        .also(ActionAdapterConfig)
        .also(GoalAdapterConfigurator)
        .add(DownstreamAdapterFactory)
        .add(TimeUnitAdapterFactory)
        .build()

    fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    fun <T> adapter(type: Type): JsonAdapter<T> = moshi.adapter(type)
}
