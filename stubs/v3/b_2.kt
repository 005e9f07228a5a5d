package v3

/**
 * Stand-in for datatransport's Encoding: the [name] of the encoding an event payload is in.
 */
data class b_2(val name: String)
