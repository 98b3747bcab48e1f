// Stand-in for Huawei HMS maps (com.huawei.hms.maps, not served): a camera move, made by CameraUpdateFactory
// and applied by HuaweiMap.animateCamera.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this move, for a map view of the given size in pixels. */
    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
}
