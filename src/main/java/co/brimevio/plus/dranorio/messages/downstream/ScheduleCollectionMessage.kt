package co.brimevio.plus.dranorio.messages.downstream

import co.brimevio.plus.utils.moshi.MapJsonAdapter

/**
 * Asks for a collectable's collection to be scheduled. It carries no data: the collectable is the
 * one whose listener receives it.
 */
class ScheduleCollectionMessage

/** Reads and writes [ScheduleCollectionMessage] as an object; its fields are ignored. */
class ScheduleCollectionMessageJsonAdapter : MapJsonAdapter<ScheduleCollectionMessage>() {
    override fun fromMap(map: Map<String, Any?>) = ScheduleCollectionMessage()

    override fun toMap(value: ScheduleCollectionMessage): Map<String, Any?> = emptyMap()
}
