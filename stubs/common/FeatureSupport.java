package common;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.util.ArrayUtils;

/**
 * Stand-in for a Play services internal: whether a connected Play services service offers a feature; no feature list means it does not.
 */
public final class FeatureSupport {
    private FeatureSupport() {
    }

    public static boolean includes(Feature[] availableFeatures, Feature feature) {
        return availableFeatures != null && ArrayUtils.contains(availableFeatures, feature);
    }
}
