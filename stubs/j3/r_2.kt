package j3

import com.airbnb.lottie.parser.PointFParser

/**
 * Stand-in for a Lottie internal: holds Lottie's point parser as a [c0_2].
 */
object r_2 {
    @JvmField
    val d_3 = c0_2 { reader, scale -> PointFParser.INSTANCE.parse(reader, scale) }
}
