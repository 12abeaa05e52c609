// Stand-in for the Google Maps SDK class PolylineOptions (not available here): keeps the points;
// width and colour are only drawing settings, not kept.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> m_points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        m_points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points)
            m_points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return m_points;
    }
}
