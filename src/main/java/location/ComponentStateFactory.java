package location;

/**
 * The DI module that provides {@link state.ComponentState}s (TaskDispatcher's Provider form gives
 * a new one on each get).
 */
public final class ComponentStateFactory {
}
