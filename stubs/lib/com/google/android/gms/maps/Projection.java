// Stand-in for the Google Maps SDK class Projection (not available here): a fixed linear mapping,
// 100000 pixels a degree from longitude -180 / latitude 90.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {

    private static final double SCALE = 100000;

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round((location.longitude + 180) * SCALE),
                (int) Math.round((90 - location.latitude) * SCALE));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(90 - point.y / SCALE, point.x / SCALE - 180);
    }
}
