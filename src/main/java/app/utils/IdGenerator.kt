/*
 * Makes random strings whose characters are drawn uniformly and independently from 62 ASCII
 * letters and digits.
 */
package app.utils

import java.security.SecureRandom

/**
 * Random ids made of ASCII letters and digits.
 */
object IdGenerator {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    /**
     * A length of 0 gives an empty string.
     */
    @JvmStatic
    fun generate(length: Int): String =
        String(CharArray(length) { CHARS[random.nextInt(CHARS.length)] })

    @JvmStatic
    fun generateId(length: Int) = generate(length)
}
