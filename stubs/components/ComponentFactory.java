package components;

/**
 * Stand-in for Firebase's ComponentFactory: creates a component's instance from its container.
 */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
