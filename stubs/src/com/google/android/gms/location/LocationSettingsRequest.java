/*
 * Stand-in for Play services' LocationSettingsRequest. The stand-in settings check looks only at
 * the platform GPS provider, so the added requests are not kept.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
