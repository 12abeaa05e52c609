// Stand-in for the Google Maps SDK class Marker (not available here): keeps its position, title, icon
// and visibility; showInfoWindow builds the info window through the map's InfoWindowAdapter.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap m_map;
    private LatLng m_position;
    private final String m_title;
    private BitmapDescriptor m_icon;
    private boolean m_visible = true;
    private View m_infoWindow;

    public Marker(GoogleMap map, MarkerOptions options) {
        m_map = map;
        m_position = options.getPosition();
        m_title = options.getTitle();
        m_icon = options.getIcon();
    }

    public LatLng getPosition() {
        return m_position;
    }

    public void setPosition(LatLng position) {
        m_position = position;
    }

    public String getTitle() {
        return m_title;
    }

    public void setIcon(BitmapDescriptor icon) {
        m_icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return m_icon;
    }

    public void setVisible(boolean visible) {
        m_visible = visible;
    }

    public boolean isVisible() {
        return m_visible;
    }

    /** Asks the map's adapter for the window (getInfoWindow, else getInfoContents) and keeps it. */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = m_map.getInfoWindowAdapter();
        m_infoWindow = null;
        if (adapter != null) {
            m_infoWindow = adapter.getInfoWindow(this);
            if (m_infoWindow == null)
                m_infoWindow = adapter.getInfoContents(this);
        }
    }

    public void hideInfoWindow() {
        m_infoWindow = null;
    }

    /** The view of the info window shown, or null when none is shown. */
    public View getInfoWindowView() {
        return m_infoWindow;
    }
}
