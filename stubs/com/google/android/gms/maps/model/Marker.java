package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * Stands in for com.google.android.gms.maps.model.Marker (play-services-maps): a marker a
 * GoogleMap keeps. showInfoWindow has the map build its info window, which is not shown.
 */
public final class Marker {

    private final MarkerOptions options;
    private final Consumer<Marker> infoWindow;

    public Marker(MarkerOptions options, Consumer<Marker> infoWindow) {
        this.options = options;
        this.infoWindow = infoWindow;
    }

    public void showInfoWindow() {
        infoWindow.accept(this);
    }
}
