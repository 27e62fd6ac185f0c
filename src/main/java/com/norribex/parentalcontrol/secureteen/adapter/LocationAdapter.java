/*
 * Flattens a LocationPojo's groups into rows, clears the shared map, and adds one marker per row
 * at the same index. The first row is then selected. Selecting a row, on a tap or from the
 * constructor, copies its address and time into Location_Page's static fields and shows its marker
 * if it has one.
 */
package com.norribex.parentalcontrol.secureteen.adapter;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norribex.parentalcontrol.secureteen.Location_Page;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Location_Data.Datum;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Location_Data.Location;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.Location_Data.LocationPojo;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per reported location of every page held, and a marker per location on the map. The
 * newest location is shown straight away and a tapped row is shown instead: the camera moves to
 * its marker, whose info window shows Location_Page.lastAddress and lastSyncTime.
 */
public class LocationAdapter extends RowAdapter<Datum> {
    /**
     * Taken from Location_Page when the adapter is built. If it is null, no markers are made and a
     * selection only updates the text fields.
     */
    private final GoogleMap map = Location_Page.googleMap;
    /**
     * When the map exists, this list runs parallel to rows. A null entry stands for a row whose
     * coordinates did not parse, so index i always matches row i.
     */
    private final List<Marker> markers = new ArrayList<>();

    public LocationAdapter(Context context, LocationPojo locations) {
        super(context, flatten(locations));
        if (map != null) {
            map.clear();
            for (Datum location : rows) {
                LatLng point = point(location);
                markers.add(point == null ? null : map.addMarker(new MarkerOptions().position(point)));
            }
        }
        if (!rows.isEmpty()) {
            onRowClick(rows.get(0));
        }
    }

    /**
     * Reports and returns null when either coordinate is null or not a number.
     */
    private LatLng point(Datum location) {
        try {
            return new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()));
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[LocationAdapter] inside point() Exception is :" + e.toString());
            return null;
        }
    }

    private static List<Datum> flatten(LocationPojo locations) {
        List<Datum> rows = new ArrayList<>();
        if (locations != null && locations.getLocation() != null) {
            for (Location group : locations.getLocation()) {
                if (group.getData() != null) {
                    rows.addAll(group.getData());
                }
            }
        }
        return rows;
    }

    @Override
    void bind(Holder holder, Datum location) {
        holder.set(location.getAddress(), text(location.getLatitude()) + ", " + text(location.getLongitude()), location.getTimestamp());
    }

    @Override
    void onRowClick(Datum location) {
        Location_Page.lastAddress = text(location.getAddress());
        Location_Page.lastSyncTime = text(location.getTimestamp());
        // Uses the first row equal to the given one. An adapter without a map has no markers, so
        // marker stays null and the map is never touched.
        int at = rows.indexOf(location);
        Marker marker = at < markers.size() ? markers.get(at) : null;
        if (marker != null) {
            // Parsing succeeds again here because a marker exists only for a row that parsed; 15
            // is the zoom level.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point(location), 15));
            marker.showInfoWindow();
        }
    }
}
