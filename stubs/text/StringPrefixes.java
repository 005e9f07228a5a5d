package text;

import kotlin.text.StringsKt;

/**
 * Stand-in for the default-argument form of Kotlin's String.startsWith: bit 1 of mask set means
 * ignoreCase takes its default (false).
 */
public final class StringPrefixes {
    private StringPrefixes() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int mask) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
