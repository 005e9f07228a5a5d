package c4

/**
 * Stand-in for datatransport's PersistedEvent: [event] as stored under [id] for [transportContext].
 */
class b_2(val id: Long, val transportContext: y3.g_2, val event: y3.a_2)
