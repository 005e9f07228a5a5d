package state;

/**
 * The state object TaskDispatcher's Provider form creates, a new one per get.
 */
public final class ComponentState {
}
