package e4

import com.airbnb.lottie.parser.ColorParser

/**
 * Stand-in for a Lottie internal: holds Lottie's color parser as a j3.c0_2.
 */
object c_2 {
    @JvmField
    val e = j3.c0_2 { reader, scale -> ColorParser.INSTANCE.parse(reader, scale) }
}
