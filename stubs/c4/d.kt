package c4

/**
 * Stand-in for datatransport's package-private EventStoreConfig: the limits of the event store.
 */
class d(
    val maxStorageSizeInBytes: Long,
    val loadBatchSize: Int,
    val criticalSectionEnterTimeoutMs: Int,
    val eventCleanUpAge: Long,
    val maxBlobByteSizePerRow: Int
) {
    companion object {
        /** The default limits: 10 MB of events, batches of 200, events kept for 7 days */
        @JvmField
        val a = d(10L * 1024 * 1024, 200, 10000, 7L * 24 * 60 * 60 * 1000, 80 * 1024)
    }
}
