// Stand-in for Huawei HMS location (com.huawei.hms.location, not served): the answer of a successful
// SettingsClient.checkLocationSettings: the device settings allow every request that was checked.
package com.huawei.hms.location;

public class LocationSettingsResponse {

    private final LocationSettingsRequest request;

    LocationSettingsResponse(LocationSettingsRequest request) {
        this.request = request;
    }

    public LocationSettingsRequest getLocationSettingsRequest() {
        return request;
    }
}
