package handlers

/**
 * Common type of the SDK's handlers.
 */
interface Handler
