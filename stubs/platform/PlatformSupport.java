package platform;

/**
 * Stand-in for Kotlin's PlatformImplementations: suppressed exceptions are added through
 * Throwable.addSuppressed.
 */
public final class PlatformSupport {
    public static final PlatformSupport INSTANCE = new PlatformSupport();

    private PlatformSupport() {
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        cause.addSuppressed(exception);
    }
}
