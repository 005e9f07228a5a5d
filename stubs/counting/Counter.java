package counting;

/**
 * Stand-in for a library counter as BrimevioUtils implements it: a count that can be reset.
 */
public interface Counter {
    int getCount();

    void reset();
}
