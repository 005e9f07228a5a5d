package connection;

import com.google.android.gms.common.Feature;

/**
 * Stand-in for Play services' ConnectionInfo: the features the connected service offers.
 */
public final class ConnectionInfo {
    public final Feature[] availableFeatures;

    public ConnectionInfo(Feature[] availableFeatures) {
        this.availableFeatures = availableFeatures;
    }
}
