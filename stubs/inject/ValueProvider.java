package inject;

/**
 * Stand-in for an injection provider as BrimevioUtils implements it: gives a value.
 */
public interface ValueProvider {
    Object get();
}
