package reflection;

/**
 * Stand-in for kotlin.jvm.internal.ClassBasedDeclarationContainer: a Kotlin class view backed by
 * the Java class {@link #getJavaClass} gives.
 */
public interface JavaClassReference extends kclasses.KotlinClassInfo {
    Class getJavaClass();
}
