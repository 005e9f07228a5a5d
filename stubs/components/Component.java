package components;

import com.google.firebase.components.ComponentFactory;

/**
 * Stand-in for Firebase's Component: the interface it provides, its type (1 = a member of a set of
 * such components) and the factory of its instance.
 */
public final class Component {
    public final Class<?> providedInterface;
    public final int type;
    public final ComponentFactory factory;

    private Component(Class<?> providedInterface, int type, ComponentFactory factory) {
        this.providedInterface = providedInterface;
        this.type = type;
        this.factory = factory;
    }

    public static Builder builder(Class<?> providedInterface) {
        return new Builder(providedInterface);
    }

    /** Collects a component's type and factory */
    public static final class Builder {
        private final Class<?> providedInterface;
        public int type;
        public ComponentFactory factory;

        private Builder(Class<?> providedInterface) {
            this.providedInterface = providedInterface;
        }

        public Component build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory");
            }
            return new Component(providedInterface, type, factory);
        }
    }
}
