/*
 * Wraps GeofenceManager.addOrUpdateGeofence, bound to one manager, as a one-argument function.
 * invoke forwards the message, and name, owner and signature describe the target to Kotlin
 * reflection as a method taking a GeofenceMessage and returning nothing.
 */
package geofence

import co.brimevio.plus.messages.downstream.GeofenceMessage
import geofencing.GeofenceManager
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class AddGeofenceRef(receiver: GeofenceManager) : FunctionReference(1, receiver), (GeofenceMessage) -> Any? {
    override fun invoke(p1: GeofenceMessage) {
        (this.receiver as GeofenceManager).addOrUpdateGeofence(p1)
    }

    override val name: String
        get() = "addOrUpdateGeofence"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(GeofenceManager::class.java)

    override fun getSignature(): String = "addOrUpdateGeofence(Lco/brimevio/plus/messages/downstream/GeofenceMessage;)V"
}
