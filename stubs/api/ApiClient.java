package api;

/**
 * Stand-in for Play services' GoogleApi as TaskDispatcher's last-location RemoteCall reads it: the
 * attribution tag of the calling context.
 */
public class ApiClient {
    public final String attributionTag;

    public ApiClient(String attributionTag) {
        this.attributionTag = attributionTag;
    }
}
