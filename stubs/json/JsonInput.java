package json;

/**
 * Stand-in for Lottie's JSON reader as BrimevioUtils' colour parser reads it; peek gives the next
 * token's kind as a number (1 = the start of an array).
 */
public interface JsonInput {
    int peek() throws JsonInputException;

    void beginArray() throws JsonInputException;

    void endArray() throws JsonInputException;

    double nextDouble() throws JsonInputException;
}
