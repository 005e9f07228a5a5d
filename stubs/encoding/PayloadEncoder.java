package encoding;

/**
 * Stand-in for Firebase's DataEncoder: turns an object into its encoded form.
 */
public interface PayloadEncoder {
}
