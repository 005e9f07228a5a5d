package locationclient;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;

/**
 * Stand-in for Play services' location service binder (not public in the library), with the calls
 * the copied RemoteCall bodies make on it.
 */
public interface LocationService {
    LocationAvailability getLocationAvailability(String packageName);

    Location lastLocation();

    Location lastLocationForTag(String attributionTag);
}
