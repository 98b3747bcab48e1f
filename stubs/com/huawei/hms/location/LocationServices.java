// Stand-in for Huawei HMS location (com.huawei.hms.location, not served): entry point for the fused provider and
// the settings client, both answering from the device's android.location.LocationManager (on
// Robolectric, its shadow: ShadowLocationManager.setProviderEnabled / simulateLocation).
package com.huawei.hms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
