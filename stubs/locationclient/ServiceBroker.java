package locationclient;

/**
 * Stand-in for the internal helper of Play services' location client: its connection
 * ({@link #client}, checked before each call) and the service it is connected to.
 */
public abstract class ServiceBroker {
    public final Connection client;

    protected ServiceBroker(Connection client) {
        this.client = client;
    }

    public abstract LocationService getService();

    /** The client's connection; checkConnected fails while it is not connected. */
    public interface Connection {
        void checkConnected();
    }
}
