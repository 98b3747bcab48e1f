// Stand-in for Huawei HMS maps (com.huawei.hms.maps, not served): the map SupportMapFragment hands
// out. It draws nothing; it keeps what it is given so tests can read it back: getMarkers(),
// getCircles(), getCameraPosition(), getMapType(), getMapStyle(), isMyLocationEnabled(),
// getUiSettings(), getInfoWindowAdapter(), the listeners (getOn...Listener()), and the shown info
// window (getInfoWindowMarker(), getInfoWindowView()). Test hooks for user actions:
// performMarkerClick, performMapClick, performInfoWindowClick. animateCamera moves the camera at
// once and calls onFinish on the main looper after the duration; a newer animation cancels it.
// Used by app/map2/FriendsMapFragment.kt, CameraUtilsKt.kt and BalloonInfoWindowAdapter.kt.
package com.huawei.hms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.MapStyleOptions;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HuaweiMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** True when the click is consumed; false lets the map show the marker's info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0f, 0f);
    private int mapType = 1;
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private CancelableCallback runningCallback;
    private Runnable runningFinish;

    /** The map drawn in view (the view of its SupportMapFragment; may be null). */
    HuaweiMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /** False (and the old style kept) when the style is not a JSON array; null clears the style. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        this.mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /** Needs a location permission to switch on, as the real layer does (SecurityException). */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view != null) {
            Context context = view.getContext();
            int pid = Process.myPid();
            int uid = Process.myUid();
            if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) != PackageManager.PERMISSION_GRANTED
                    && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my-location layer needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        CameraPosition target = update.apply(cameraPosition,
                view != null ? view.getWidth() : 0,
                view != null ? view.getHeight() : 0,
                view != null ? view.getResources().getDisplayMetrics().density : 1f);
        cancelRunningAnimation();
        cameraPosition = target;
        if (callback == null) return;
        runningCallback = callback;
        runningFinish = new Runnable() {
            @Override
            public void run() {
                runningCallback = null;
                runningFinish = null;
                callback.onFinish();
            }
        };
        mainHandler.postDelayed(runningFinish, Math.max(0, durationMs));
    }

    private void cancelRunningAnimation() {
        CancelableCallback cancelled = runningCallback;
        if (runningFinish != null) mainHandler.removeCallbacks(runningFinish);
        runningCallback = null;
        runningFinish = null;
        if (cancelled != null) cancelled.onCancel();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    /** The marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view the InfoWindowAdapter gave for the shown info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** A tap on the marker: the listener first; unless it consumes the tap, the info window opens. */
    public void performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) return;
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
    }

    /** A tap on the map away from markers: the open info window closes, then the listener hears it. */
    public void performMapClick(LatLng latLng) {
        if (infoWindowMarker != null) infoWindowMarker.hideInfoWindow();
        if (onMapClickListener != null) onMapClickListener.onMapClick(latLng);
    }

    public void performInfoWindowClick(Marker marker) {
        if (marker == infoWindowMarker && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Called by Marker.showInfoWindow: shown when the adapter renders a view for it. */
    public void onShowInfoWindow(Marker marker) {
        if (!markers.contains(marker) || infoWindowAdapter == null) return;
        View rendered = infoWindowAdapter.getInfoWindow(marker);
        if (rendered == null) rendered = infoWindowAdapter.getInfoContents(marker);
        if (rendered == null) return;
        infoWindowMarker = marker;
        infoWindowView = rendered;
    }

    /** Called by Marker.hideInfoWindow. */
    public void onHideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    /** Called by Marker.remove. */
    public void onMarkerRemoved(Marker marker) {
        onHideInfoWindow(marker);
        markers.remove(marker);
    }

    /** Called by Circle.remove. */
    public void onCircleRemoved(Circle circle) {
        circles.remove(circle);
    }
}
