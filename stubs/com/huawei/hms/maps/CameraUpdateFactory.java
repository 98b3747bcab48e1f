// Stand-in for Huawei HMS maps (com.huawei.hms.maps, not served): makes camera moves. newLatLngBounds fits
// the bounds, less the padding (px), into the map view with the Web Mercator projection (256 dp
// world tiles); like the real map it throws IllegalStateException while the view has no size.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 20f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return new CameraPosition(latLng, clampZoom(zoom), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                if (widthPx <= 0 || heightPx <= 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
                }
                double north = mercatorY(bounds.northeast.latitude);
                double south = mercatorY(bounds.southwest.latitude);
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) lngSpan += 360.0;
                double widthDp = Math.max(1.0, (widthPx - 2.0 * padding) / density);
                double heightDp = Math.max(1.0, (heightPx - 2.0 * padding) / density);
                double zoomW = lngSpan > 0 ? log2(widthDp / 256.0 / (lngSpan / 360.0)) : MAX_ZOOM;
                double zoomH = north > south ? log2(heightDp / 256.0 / ((north - south) / (2 * Math.PI))) : MAX_ZOOM;
                LatLng center = new LatLng(latitudeOf((north + south) / 2.0), bounds.getCenter().longitude);
                // Tilt and bearing are carried over from the current camera here, whereas the real
                // bounds update resets both to 0.
                return new CameraPosition(center, clampZoom((float) Math.min(zoomW, zoomH)), current.tilt, current.bearing);
            }
        };
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
