/*
 * Supplies Moshi with the generated adapters for NotificationButton and NotificationMessage, each
 * built against the requesting Moshi instance. For any other type it returns null, so Moshi goes
 * on to its other factories.
 */
package app.notification

import co.brimevio.plus.notification.messages.downstream.NotificationButton
import co.brimevio.plus.notification.messages.downstream.NotificationButtonJsonAdapter
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.notification.messages.downstream.NotificationMessageJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

object AdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Only the exact classes match. Annotations are ignored, so annotated requests for these
        // types get the same adapters.
        return when (type) {
            NotificationButton::class.java -> NotificationButtonJsonAdapter(moshi)
            NotificationMessage::class.java -> NotificationMessageJsonAdapter(moshi)
            else -> null
        }
    }
}
