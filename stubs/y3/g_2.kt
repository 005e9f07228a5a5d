package y3

/**
 * Stand-in for datatransport's TransportContext: the backend and priority events are sent with.
 */
abstract class g_2
