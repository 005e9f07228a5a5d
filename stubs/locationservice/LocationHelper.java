package locationservice;

/**
 * Stand-in for the internal helper of Play services' location client: the broker of its service
 * connection.
 */
public class LocationHelper {
    public final locationclient.ServiceBroker provider;

    public LocationHelper(locationclient.ServiceBroker provider) {
        this.provider = provider;
    }
}
