package priorities;

import com.google.android.datatransport.Priority;

/**
 * Stand-in for datatransport's PriorityMapping under the name BrimevioUtils calls: the Priority a
 * stored number stands for.
 */
public final class PriorityMapping {
    private PriorityMapping() {
    }

    public static Priority fromValue(int value) {
        return com.google.android.datatransport.runtime.util.PriorityMapping.valueOf(value);
    }
}
