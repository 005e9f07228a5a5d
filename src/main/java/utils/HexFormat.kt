package utils

/**
 * Formats bytes as two-digit hex pairs joined by colons, e.g. "0a:ff:10".
 */
fun toHexWithColons(bytes: ByteArray): String =
    bytes.joinToString(":") { String.format("%02x", it.toInt() and 0xff) }
