package components;

/**
 * Stand-in for Firebase's ComponentContainer: gives the instance registered for a type.
 */
public interface ComponentContainer {
    <T> T get(Class<T> type);
}
