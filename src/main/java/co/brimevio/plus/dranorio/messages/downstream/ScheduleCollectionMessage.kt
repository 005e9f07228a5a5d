package co.brimevio.plus.dranorio.messages.downstream

/**
 * Asks for a collectable's collection to be scheduled. It carries no data: the collectable is the
 * one whose listener receives it.
 */
class ScheduleCollectionMessage
