package core;

/**
 * Stand-in for kotlin.Result in its boxed form: a result is either the value itself or a
 * {@link Failure} carrying the exception.
 */
public final class ResultBox {
    private ResultBox() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

    /** A failed result */
    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
