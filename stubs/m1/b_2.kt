package m1

/**
 * Stand-in for kotlinx.coroutines' internal Symbol: a named marker value, compared by identity.
 * [kind] is the merged-class kind it was made with.
 */
class b_2(val symbol: String, val kind: Int) {
    override fun toString() = "<$symbol>"
}
