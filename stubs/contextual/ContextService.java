package contextual;

import android.content.Context;

/**
 * Stand-in for a Firebase service built from the app context only, as BrimevioUtils' component
 * factory creates it.
 */
public final class ContextService {
    public final Context context;

    public ContextService(Context context) {
        this.context = context;
    }
}
