// Stand-in for Huawei HMS location (com.huawei.hms.location, not served): checks at once whether the device's
// location settings (android.location.LocationManager) allow a LocationSettingsRequest:
// high accuracy needs the GPS provider, balanced and low power need the network or GPS provider,
// no power needs nothing. A provider the device has but that is off (or location switched off)
// fails with a ResolvableApiException (RESOLUTION_REQUIRED) whose resolution opens the system
// location settings; a provider the device lacks fails with ApiException SETTINGS_CHANGE_UNAVAILABLE.
package com.huawei.hms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.common.api.CommonStatusCodes;

import java.util.List;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> present = manager.getAllProviders();
        boolean resolvable = false;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            int priority = locationRequest.getPriority();
            if (priority == LocationRequest.PRIORITY_NO_POWER) continue;
            boolean gps = present.contains(LocationManager.GPS_PROVIDER);
            boolean network = present.contains(LocationManager.NETWORK_PROVIDER);
            if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? !gps : !(gps || network)) {
                source.setException(new ApiException(CommonStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                        "the device has no location provider for priority " + priority));
                return source.getTask();
            }
            boolean gpsOn = gps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkOn = network && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean satisfied = (Build.VERSION.SDK_INT < 28 || manager.isLocationEnabled())
                    && (priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? gpsOn : gpsOn || networkOn);
            if (!satisfied) resolvable = true;
        }
        if (resolvable) {
            source.setException(new ResolvableApiException(CommonStatusCodes.RESOLUTION_REQUIRED,
                    "location settings must be changed",
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        } else {
            source.setResult(new LocationSettingsResponse(request));
        }
        return source.getTask();
    }
}
