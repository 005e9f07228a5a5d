package rxfunctions;

/**
 * Stand-in for an Rx predicate as BrimevioUtils implements it: tests each value.
 */
public interface ItemPredicate {
    boolean test(Object value);
}
