// Stand-in for Huawei HMS location (com.huawei.hms.location, not served): receives the updates a
// FusedLocationProviderClient was asked for.
package com.huawei.hms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
