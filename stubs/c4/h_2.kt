package c4

/**
 * Stand-in for datatransport's SQLiteEventStore: the events stored per transport context.
 */
abstract class h_2 {
    /** Loads the stored events of [transportContext] */
    abstract fun o(transportContext: y3.g_2): Any?

    /** A step run on the store's database, such as reading the rows of a cursor */
    interface b_2<T, U> {
        fun apply(input: T): U
    }

    companion object {
        /** The encoding of payloads stored without one */
        @JvmField
        val h: com.google.android.datatransport.Encoding = com.google.android.datatransport.Encoding.of("proto")
    }
}
