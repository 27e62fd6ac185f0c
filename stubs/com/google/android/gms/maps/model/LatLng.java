package com.google.android.gms.maps.model;

/**
 * Stands in for com.google.android.gms.maps.model.LatLng (play-services-maps): a position in
 * degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Values are kept as given, unlike the real LatLng, which clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
