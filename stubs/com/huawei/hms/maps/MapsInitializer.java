// Stand-in for Huawei HMS maps (com.huawei.hms.maps, not served): sets up the map SDK once per process before
// maps are used (called from se/pelnoto/beer/MyApplication.kt on HMS devices).
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {

    private static volatile boolean initialized;

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) throw new NullPointerException("context");
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
