package components;

/**
 * Stand-in for Firebase's RestrictedComponentContainer: the container a component factory gets,
 * limited to the component's declared dependencies.
 */
public interface RestrictedContainer extends ComponentContainer {
}
