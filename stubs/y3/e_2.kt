package y3

/**
 * Stand-in for datatransport's EncodedPayload: [bytes] in [encoding].
 */
class e_2(val encoding: v3.b_2, val bytes: ByteArray)
