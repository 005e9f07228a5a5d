package co.brimevio.plus.internal

/**
 * Thrown when a component is needed before it has been registered.
 */
class ComponentNotAvailableException(componentName: String) :
    Exception("The $componentName component is not available")
