package f3

/**
 * Stand-in for Lottie's animatable values, by [kind]: 0 integer, 1 color, 2 point; [keyframes]
 * hold the values over time.
 */
class a_2(val keyframes: List<*>, val kind: Int)
