package v3

/**
 * Stand-in for a datatransport callback interface (SupportUtils.HANDLER); it has no members
 * that SupportUtils implements.
 */
interface e_2
