package unnamed;

import android.location.LocationListener;

/**
 * Receives the fixes that GeoLocationClient requests.
 */
public interface LocationCallback extends LocationListener {
}
