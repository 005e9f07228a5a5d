package lambdas;

/**
 * Stand-in for kotlin.jvm.functions.Function2 as BrimevioUtils' copied coroutine helpers take it
 * (a suspending block with a receiver: invoked with the receiver and the completion).
 */
public interface BinaryFunction {
    Object invoke(Object first, Object second);
}
