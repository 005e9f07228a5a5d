package kclasses;

/**
 * Stand-in for kotlin.reflect.KClass as BrimevioUtils' copied class helpers pass it around: the
 * Kotlin view of a class.
 */
public interface KotlinClassInfo {
}
