// Stand-in for the Google Maps SDK class Polyline (not available here): a copy of its options' points,
// on the map until removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final GoogleMap m_map;
    private List<LatLng> m_points;

    public Polyline(GoogleMap map, PolylineOptions options) {
        m_map = map;
        m_points = new ArrayList<>(options.getPoints());
    }

    /** A mutable copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(m_points);
    }

    public void setPoints(List<LatLng> points) {
        m_points = new ArrayList<>(points);
    }

    public void remove() {
        m_map.getPolylines().remove(this);
    }
}
