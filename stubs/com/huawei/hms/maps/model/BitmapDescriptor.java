// Stand-in for Huawei HMS maps (com.huawei.hms.maps.model, not served): the image of a marker; this stand-in
// keeps the drawable resource it was made from (getResourceId) so tests can read it back.
package com.huawei.hms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
    }

    @Override
    public int hashCode() {
        return resourceId;
    }
}
