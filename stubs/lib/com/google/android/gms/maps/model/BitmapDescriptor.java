// Stand-in for the Google Maps SDK class BitmapDescriptor (not available here): a marker image, as a
// bitmap or a drawable resource id.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap m_bitmap;
    private final int m_resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        m_bitmap = bitmap;
        m_resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return m_bitmap;
    }

    public int getResourceId() {
        return m_resourceId;
    }
}
