// Stand-in for Huawei AppGallery Connect core (com.huawei.agconnect, not served): the app's
// AGConnect configuration, read by path ("client/app_id"). Built by AGConnectOptionsBuilder;
// called by app/push/HmsTokenProvider.kt.
package com.huawei.agconnect;

public interface AGConnectOptions {
    /** The value at the "/"-separated path, or null when the configuration has none. */
    String getString(String path);
}
