package d7

/**
 * Stand-in for a library internal: the object GenericDispatcher kind 14 creates and hands out
 * through [b_2.a].
 */
class a_2
