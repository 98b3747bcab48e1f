// Stand-in for Huawei HMS location tiles (com.huawei.riemann.common.api.location, not served): the
// callback that supplies a city tile's bytes by tile index; implemented by garririo/GarriRioProvider.java.
package com.huawei.riemann.common.api.location;

public interface CityTileCallback {

    byte[] get(long tileIndex);
}
