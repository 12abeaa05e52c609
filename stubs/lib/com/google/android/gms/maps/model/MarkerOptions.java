// Stand-in for the Google Maps SDK class MarkerOptions (not available here): position, title and icon
// of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng m_position;
    private String m_title;
    private BitmapDescriptor m_icon;

    public MarkerOptions position(LatLng position) {
        m_position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        m_title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        m_icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return m_position;
    }

    public String getTitle() {
        return m_title;
    }

    public BitmapDescriptor getIcon() {
        return m_icon;
    }
}
