package v3

/**
 * Stand-in for a datatransport callback interface that SupportUtils is registered as; it has no
 * members that SupportUtils implements.
 */
interface h_2
