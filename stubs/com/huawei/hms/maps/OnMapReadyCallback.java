// Stand-in for Huawei HMS maps (com.huawei.hms.maps, not served): told the HuaweiMap once SupportMapFragment has one.
package com.huawei.hms.maps;

public interface OnMapReadyCallback {
    void onMapReady(HuaweiMap map);
}
