package f3

/**
 * Stand-in for Lottie's animatable float value; [keyframes] hold the values over time.
 */
class b_2(val keyframes: List<*>)
