/*
 * Wraps GeofenceManager.removeGeofence, bound to one manager, as a function of a
 * RemoveGeofenceMessage. invoke passes on only the message's geofenceId, while name, owner and
 * signature describe the target to Kotlin reflection.
 */
package geofence

import co.brimevio.plus.dranorio.messages.downstream.RemoveGeofenceMessage
import geofencing.GeofenceManager
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class RemoveGeofenceRef(receiver: GeofenceManager) : FunctionReference(1, receiver), (RemoveGeofenceMessage) -> Any? {
    override fun invoke(p1: RemoveGeofenceMessage) {
        (this.receiver as GeofenceManager).removeGeofence(p1.geofenceId)
    }

    override val name: String
        get() = "removeGeofence"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(GeofenceManager::class.java)

    override fun getSignature(): String = "removeGeofence(Lco/brimevio/plus/dranorio/messages/downstream/RemoveGeofenceMessage;)V"
}
