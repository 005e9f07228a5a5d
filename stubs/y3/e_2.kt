package y3

/**
 * Stand-in for datatransport's EncodedPayload: [bytes] in [encoding].
 */
class e_2(val encoding: com.google.android.datatransport.Encoding, val bytes: ByteArray)
