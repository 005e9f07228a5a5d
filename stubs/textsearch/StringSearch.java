package textsearch;

import kotlin.text.StringsKt;

/**
 * Stand-in for the default-argument forms of Kotlin's CharSequence.indexOf and lastIndexOf: a set
 * bit in mask means that parameter takes its default (bit 1 the start index, bit 2 ignoreCase).
 */
public final class StringSearch {
    private StringSearch() {
    }

    public static int indexOf(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask) {
        if ((mask & 2) != 0) startIndex = 0;
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.indexOf(text, c, startIndex, ignoreCase);
    }

    public static int lastIndexOf(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask) {
        if ((mask & 2) != 0) startIndex = StringsKt.getLastIndex(text);
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.lastIndexOf(text, string, startIndex, ignoreCase);
    }
}
