package text;

import kotlin.text.StringsKt;

/**
 * Stand-in for Kotlin's trim under the name TaskDispatcher calls: leading and trailing whitespace removed.
 */
public final class StringTrimming {
    private StringTrimming() {
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
