// Stand-in for the Google Maps SDK class UiSettings (not available here): keeps the settings it is given.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean m_compass = true;
    private boolean m_zoomControls;
    private boolean m_myLocationButton = true;

    public void setCompassEnabled(boolean enabled) { m_compass = enabled; }

    public boolean isCompassEnabled() { return m_compass; }

    public void setZoomControlsEnabled(boolean enabled) { m_zoomControls = enabled; }

    public boolean isZoomControlsEnabled() { return m_zoomControls; }

    public void setMyLocationButtonEnabled(boolean enabled) { m_myLocationButton = enabled; }

    public boolean isMyLocationButtonEnabled() { return m_myLocationButton; }
}
