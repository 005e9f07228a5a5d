/*
 * Maps each downstream message class to its hand-written Moshi adapter, so a Moshi built with this
 * factory can produce adapters for exactly those classes. A match needs equality with the
 * requested Type, so a subclass or a parameterized type falls through to null, which tells Moshi
 * to try its next factory. Annotations are not looked at, so a qualified request for one of these
 * classes gets the same adapter as an unqualified one.
 */
package co.brimevio.plus.internal

import co.brimevio.plus.analytics.messages.downstream.NewGoalMessage
import co.brimevio.plus.analytics.messages.downstream.NewGoalMessageJsonAdapter
import co.brimevio.plus.analytics.messages.downstream.RemoveGoalMessage
import co.brimevio.plus.analytics.messages.downstream.RemoveGoalMessageJsonAdapter
import co.brimevio.plus.dranorio.messages.downstream.RemoveGeofenceMessage
import co.brimevio.plus.dranorio.messages.downstream.RemoveGeofenceMessageJsonAdapter
import co.brimevio.plus.dranorio.messages.downstream.ScheduleCollectionMessage
import co.brimevio.plus.dranorio.messages.downstream.ScheduleCollectionMessageJsonAdapter
import co.brimevio.plus.messages.downstream.CommandMessage
import co.brimevio.plus.messages.downstream.CommandMessageJsonAdapter
import co.brimevio.plus.messages.downstream.GeofenceMessage
import co.brimevio.plus.messages.downstream.GeofenceMessageJsonAdapter
import co.brimevio.plus.sentry.messages.downstream.SentryConfigMessage
import co.brimevio.plus.sentry.messages.downstream.SentryConfigMessageJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Supplies the hand-written adapters of the downstream messages that DownstreamHandlers
 * subscribes; exact classes only, qualifier annotations ignored.
 */
object DownstreamAdapterFactory : JsonAdapter.Factory {
    /**
     * A new adapter is built on each call; three of the seven take the requesting Moshi, and the
     * other four take nothing.
     */
    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? =
        when (type) {
            NewGoalMessage::class.java -> NewGoalMessageJsonAdapter(moshi)
            RemoveGoalMessage::class.java -> RemoveGoalMessageJsonAdapter()
            SentryConfigMessage::class.java -> SentryConfigMessageJsonAdapter(moshi)
            GeofenceMessage::class.java -> GeofenceMessageJsonAdapter(moshi)
            RemoveGeofenceMessage::class.java -> RemoveGeofenceMessageJsonAdapter()
            ScheduleCollectionMessage::class.java -> ScheduleCollectionMessageJsonAdapter()
            CommandMessage::class.java -> CommandMessageJsonAdapter()
            else -> null
        }
}
