package lottieparser;

/**
 * Stand-in for Lottie's ValueParser (not public in the library): reads one animation value,
 * scaled by scale where the value is a size.
 */
public interface ValueParser {
    Object parse(json.JsonInput reader, float scale) throws json.JsonInputException;
}
