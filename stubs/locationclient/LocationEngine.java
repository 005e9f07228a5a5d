package locationclient;

import android.content.Context;

/**
 * Stand-in for the internal engine of Play services' location client: its service broker and the
 * caller's context.
 */
public class LocationEngine {
    public final ServiceBroker serviceBroker;
    public final Context context;

    public LocationEngine(ServiceBroker serviceBroker, Context context) {
        this.serviceBroker = serviceBroker;
        this.context = context;
    }
}
