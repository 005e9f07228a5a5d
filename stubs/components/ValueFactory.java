package components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Stand-in for a Firebase internal: a factory that always gives the same value, as Firebase's Component.intoSet registers one.
 */
public final class ValueFactory implements ComponentFactory {
    private final Object value;

    public ValueFactory(Object value) {
        this.value = value;
    }

    @Override
    public Object create(ComponentContainer container) {
        return value;
    }
}
