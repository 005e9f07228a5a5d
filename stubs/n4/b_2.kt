package n4

/**
 * Stand-in for Play services' BaseGmsClient: [q] checks the client is connected, [w] gives the
 * remote service.
 */
abstract class b_2 {
    abstract fun q()

    abstract fun w(): Any
}
