// Stand-in for the Google Maps SDK class CameraUpdate (not available here): a change that
// moveCamera/animateCamera apply to the current camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current);
}
