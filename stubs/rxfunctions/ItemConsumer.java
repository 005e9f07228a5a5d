package rxfunctions;

/**
 * Stand-in for an Rx consumer as BrimevioUtils implements it: takes each value.
 */
public interface ItemConsumer {
    void consume(Object value);
}
