package locationapi;

import com.google.android.gms.common.Feature;

/**
 * Stand-in for Play services location's feature constants: the location service supports last
 * location lookups for an attribution tag once it lists {@link #LAST_LOCATION}.
 */
public final class LocationFeatures {
    public static final Feature LAST_LOCATION = new Feature("support_context_feature_id", 1L);

    private LocationFeatures() {
    }
}
