package config

import java.util.concurrent.ConcurrentHashMap

/**
 * Components registered by their class, so that code outside dependency injection can find them.
 */
class ComponentRegistry {
    private val components = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, component: T) {
        components[type] = component
    }

    /**
     * Null when no component of this class is registered.
     */
    fun <T> getComponent(type: Class<T>): T? = type.cast(components[type])

    companion object {
        @JvmField
        val instance = ComponentRegistry()
    }
}
