// Stand-in for the Google Maps SDK class LatLngBounds (not available here): the box around the
// points given to its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {

        private double m_south = Double.POSITIVE_INFINITY;
        private double m_north = Double.NEGATIVE_INFINITY;
        private double m_west = Double.POSITIVE_INFINITY;
        private double m_east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            m_south = Math.min(m_south, point.latitude);
            m_north = Math.max(m_north, point.latitude);
            // Plain min/max longitude, so no box crosses the 180th meridian, unlike the Maps SDK,
            // which picks the narrower side.
            m_west = Math.min(m_west, point.longitude);
            m_east = Math.max(m_east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (m_south > m_north)
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(m_south, m_west), new LatLng(m_north, m_east));
        }
    }
}
