package android.support.v4.media;

/**
 * Stand-in for the shrinker-generated outline class of this name: {@link #o} joins two strings.
 * GenericDispatcher's (number, marker) constructor also names it, only to tell that constructor
 * apart, so it is never instantiated.
 */
public final class a_2 {
    private a_2() {
    }

    public static String o(String first, String second) {
        return first + second;
    }
}
