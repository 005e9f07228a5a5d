package checks;

import app.support.SupportUtils;
import cache.TimeSpan;

/**
 * Stand-in for Kotlin's Intrinsics: the null checks and time spans of BrimevioUtils' copied Kotlin code, under the name it calls
 * them by; each is SupportUtils' own.
 */
public final class Checks {
    private Checks() {
    }

    /** NullPointerException naming the parameter */
    public static void checkParameterNotNull(Object value, String name) {
        SupportUtils.checkNotNullParameter(value, name);
    }

    /** IllegalArgumentException naming the parameter */
    public static void checkArgumentNotNull(Object value, String name) {
        SupportUtils.checkArgumentNotNull(value, name);
    }

    /** NullPointerException naming the expression */
    public static void checkExpressionNotNull(Object value, String expression) {
        SupportUtils.requireNonNullWithMessage(value, expression);
    }

    /** IllegalStateException naming the expression */
    public static void checkValueNotNull(Object value, String expression) {
        SupportUtils.requireNotNullWithMessage(value, expression);
    }

    public static void checkNotNull(Object value) {
        SupportUtils.checkNotNull(value);
    }

    public static TimeSpan millis(long amount) {
        return SupportUtils.millisToTimeout(amount);
    }

    public static TimeSpan seconds(long amount) {
        return SupportUtils.secondsToTimeout(amount);
    }

    public static TimeSpan days(long amount) {
        return SupportUtils.daysToTimeout(amount);
    }
}
