package lambdas;

/**
 * Stand-in for kotlin.jvm.functions.Function1 as BrimevioUtils' copied coroutine helpers take it.
 */
public interface UnaryFunction {
    Object invoke(Object argument);
}
