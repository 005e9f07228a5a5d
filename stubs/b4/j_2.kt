package b4

/**
 * Stand-in for datatransport's Uploader, with its event store [c].
 */
class j_2(@JvmField val c: c4.h_2)
