// Stand-in for the Google Maps SDK class GoogleMap (not available here): draws nothing, keeps what
// the app gives it (markers, polylines, camera, map type, UI settings, listeners, info window
// adapter) so that it can be read back and the listeners invoked.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> m_markers = new ArrayList<>();
    private final List<Polyline> m_polylines = new ArrayList<>();
    private final UiSettings m_uiSettings = new UiSettings();
    private final Projection m_projection = new Projection();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private int m_mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener m_mapClickListener;
    private OnMapLongClickListener m_mapLongClickListener;
    private OnMarkerClickListener m_markerClickListener;
    private OnCameraMoveListener m_cameraMoveListener;
    private InfoWindowAdapter m_infoWindowAdapter;
    private CancelableCallback m_pendingCallback;
    private Runnable m_pendingFinish;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        m_markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        m_polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        for (Marker marker : m_markers)
            marker.hideInfoWindow();
        m_markers.clear();
        m_polylines.clear();
    }

    public void setMapType(int type) {
        m_mapType = type;
    }

    public int getMapType() {
        return m_mapType;
    }

    public UiSettings getUiSettings() {
        return m_uiSettings;
    }

    /**
     * The same fixed-scale projection comes back whatever the camera, unlike the Maps SDK, whose
     * projection follows the current camera position.
     */
    public Projection getProjection() {
        return m_projection;
    }

    public CameraPosition getCameraPosition() {
        return m_camera;
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        applyCamera(update);
    }

    /** Moves the camera at once, then calls the callback's onFinish on the main looper after durationMs. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        stopAnimation();
        applyCamera(update);
        m_pendingCallback = callback;
        m_pendingFinish = new Runnable() {
            @Override
            public void run() {
                m_pendingCallback = null;
                m_pendingFinish = null;
                if (callback != null)
                    callback.onFinish();
            }
        };
        m_handler.postDelayed(m_pendingFinish, durationMs);
    }

    /** Cancels a pending animateCamera, whose callback then gets onCancel. */
    public void stopAnimation() {
        if (m_pendingFinish == null)
            return;
        CancelableCallback callback = m_pendingCallback;
        m_handler.removeCallbacks(m_pendingFinish);
        m_pendingFinish = null;
        m_pendingCallback = null;
        if (callback != null)
            callback.onCancel();
    }

    private void applyCamera(CameraUpdate update) {
        m_camera = update.apply(m_camera);
        // The move listener hears one onCameraMove per move here, while the Maps SDK calls it
        // repeatedly as an animated camera travels.
        if (m_cameraMoveListener != null)
            m_cameraMoveListener.onCameraMove();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        m_mapClickListener = listener;
    }

    /**
     * Listener and adapter getters such as this one exist only in this stub; the Maps SDK offers
     * only the setters.
     */
    public OnMapClickListener getOnMapClickListener() {
        return m_mapClickListener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        m_mapLongClickListener = listener;
    }

    public OnMapLongClickListener getOnMapLongClickListener() {
        return m_mapLongClickListener;
    }

    /**
     * This stub never calls the stored listener itself; no touch on the map reaches it.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        m_markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return m_markerClickListener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        m_cameraMoveListener = listener;
    }

    public OnCameraMoveListener getOnCameraMoveListener() {
        return m_cameraMoveListener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        m_infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return m_infoWindowAdapter;
    }

    /** The markers on the map (for reading back what was placed). */
    public List<Marker> getMarkers() {
        return m_markers;
    }

    /** The polylines on the map (for reading back what was drawn). */
    public List<Polyline> getPolylines() {
        return m_polylines;
    }
}
