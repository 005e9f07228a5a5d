package locationservice;

/**
 * Stand-in for Play services' internal location client as TaskDispatcher's last-location
 * RemoteCall reaches it: its connection info (null before connecting) and its helper.
 */
public class LocationServiceClient {
    public final connection.ConnectionInfo connectionInfo;
    public final LocationHelper locationHelper;

    public LocationServiceClient(connection.ConnectionInfo connectionInfo, LocationHelper locationHelper) {
        this.connectionInfo = connectionInfo;
        this.locationHelper = locationHelper;
    }
}
