package component

/**
 * Common type of the SDK's component interfaces, each of which hands out one module's services.
 */
interface BaseComponent
