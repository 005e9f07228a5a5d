package reflection;

/**
 * Stand-in for kotlin.jvm.internal.Reflection's lookup of the Kotlin view of a Java class.
 */
public final class ClassReflection {
    private ClassReflection() {
    }

    public static kclasses.KotlinClassInfo getKotlinClass(final Class javaClass) {
        return (JavaClassReference) () -> javaClass;
    }
}
