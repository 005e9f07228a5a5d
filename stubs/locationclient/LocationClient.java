package locationclient;

/**
 * Stand-in for Play services' internal location client, as BrimevioUtils' location-availability
 * RemoteCall reaches it.
 */
public class LocationClient {
    public final LocationEngine engine;

    public LocationClient(LocationEngine engine) {
        this.engine = engine;
    }
}
