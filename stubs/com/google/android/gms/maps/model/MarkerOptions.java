package com.google.android.gms.maps.model;

/**
 * Stands in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps): what a
 * marker is made from.
 */
public final class MarkerOptions {

    LatLng position;

    /**
     * Takes null, which the real method rejects with IllegalArgumentException.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
