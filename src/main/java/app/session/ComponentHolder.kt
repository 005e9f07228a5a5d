package app.session

import javax.inject.Provider

/**
 * Holds a component that is made on first use, so components that need each other can be built.
 */
class ComponentHolder(private val provider: Provider<*>) {
    val instance: Any? by lazy { provider.get() }
}
