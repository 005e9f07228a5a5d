package d7

/**
 * Stand-in for a library internal: gives the [a_2] it holds.
 */
interface b_2 {
    fun a(): a_2
}
