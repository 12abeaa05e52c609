// Stand-in for the Google Maps SDK interface OnMapReadyCallback (not available here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
