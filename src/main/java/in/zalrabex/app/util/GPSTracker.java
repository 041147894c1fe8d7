/*
 * Reads cached fixes only. The constructor records once which of the GPS and network providers are
 * enabled, and getLocation asks those for their last known location without requesting new
 * updates. A caller should check canGetLocation first, since with neither provider enabled the
 * result is always null.
 */
package in.zalrabex.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * One-off fixes from the platform LocationManager: the last fix of the enabled GPS provider, else
 * of the enabled network provider.
 */
public class GPSTracker implements LocationListener {

    private LocationManager locationManager;
    private boolean isGPSEnabled, isNetworkEnabled;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Provider states are read only here, so switching a provider later needs a new instance.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean canGetLocation() {
        return isGPSEnabled || isNetworkEnabled;
    }

    /* LAST FIX OF THE ENABLED PROVIDERS, OR NULL */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        Location location = null;
        try {
            if (isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network fix is used only when GPS is off or has no cached fix.
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
