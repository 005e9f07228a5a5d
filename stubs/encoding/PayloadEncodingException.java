package encoding;

/**
 * Stand-in for Firebase's EncodingException: an object could not be encoded.
 */
public class PayloadEncodingException extends RuntimeException {
    public PayloadEncodingException(String message) {
        super(message);
    }
}
