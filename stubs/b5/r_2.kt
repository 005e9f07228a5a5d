package b5

/**
 * Stand-in for Play services' location client.
 */
abstract class r_2 : n4.b_2()
