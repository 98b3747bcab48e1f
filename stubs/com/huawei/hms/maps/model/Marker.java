// Stand-in for Huawei HMS maps (com.huawei.hms.maps.model, not served): a marker on a HuaweiMap; the map keeps it
// (HuaweiMap.getMarkers) until remove(). showInfoWindow has the map render it through its
// InfoWindowAdapter; one info window is shown at a time.
package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

public final class Marker {

    private final HuaweiMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private Object tag;

    /** Made by HuaweiMap.addMarker. */
    public Marker(HuaweiMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void showInfoWindow() {
        map.onShowInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.onHideInfoWindow(this);
    }

    public void remove() {
        map.onMarkerRemoved(this);
    }
}
