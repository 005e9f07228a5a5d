package json;

import java.io.IOException;

/**
 * Stand-in for the error of Lottie's JSON reader: malformed or unexpected JSON.
 */
public class JsonInputException extends IOException {
    public JsonInputException(String message) {
        super(message);
    }
}
