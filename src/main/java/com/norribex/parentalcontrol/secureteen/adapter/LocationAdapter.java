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
 * One row per reported location of every page held. The newest location is put on the map
 * straight away and a tapped row replaces it; the marker's info window shows
 * Location_Page.lastAddress and lastSyncTime.
 */
public class LocationAdapter extends RowAdapter<Datum> {

    public LocationAdapter(Context context, LocationPojo locations) {
        super(context, flatten(locations));
        if (!rows.isEmpty()) {
            onRowClick(rows.get(0));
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
        GoogleMap map = Location_Page.googleMap;
        if (map == null) {
            return;
        }
        try {
            LatLng point = new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()));
            map.clear();
            Marker marker = map.addMarker(new MarkerOptions().position(point));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
            marker.showInfoWindow();
        } catch (Exception e) {
            ErrorReporter.getInstance(context).report("[LocationAdapter] inside onRowClick() Exception is :" + e.toString());
        }
    }
}
