package hu.jalmetra.EContentViewer.Util;

import android.location.Location;
import android.location.LocationManager;

/**
 * Decides whether a new location fix should replace the current best one.
 */
public class LocationHelper {

	private static final int TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * A less accurate fix is still taken from the same provider when it is newer and at most this
	 * many metres worse.
	 */
	private static final int SIGNIFICANTLY_LESS_ACCURATE = 200;

	private LocationManager mLocationManager;

	public LocationHelper(LocationManager locationManager) {
		mLocationManager = locationManager;
	}

	/**
	 * A fix more than two minutes newer always wins and one more than two minutes older always
	 * loses; in between the more accurate fix wins, or the newer one when it is not much less
	 * accurate and comes from the same provider. Any fix beats none, and so does any fix while
	 * the best one's provider is no longer enabled.
	 */
	public boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		if (currentBestLocation.getProvider() != null && !mLocationManager.isProviderEnabled(currentBestLocation.getProvider())) {
			return true;
		}

		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > SIGNIFICANTLY_LESS_ACCURATE;

		boolean isFromSameProvider = location.getProvider() == null ? currentBestLocation.getProvider() == null
				: location.getProvider().equals(currentBestLocation.getProvider());

		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}
}
