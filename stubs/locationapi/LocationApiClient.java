package locationapi;

/**
 * Stand-in for Play services' internal fused location client, an {@link api.ApiClient}.
 */
public class LocationApiClient extends api.ApiClient {
    public LocationApiClient(String attributionTag) {
        super(attributionTag);
    }
}
