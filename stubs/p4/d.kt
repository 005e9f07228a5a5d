package p4

/**
 * Stand-in for Play services' telemetry client: [w] gives its connected service.
 */
interface d {
    fun w(): Any?
}
