// Stand-in for Huawei HMS availability (com.huawei.hms.api, not served): answers from whether the
// HMS core package (com.huawei.hwid) is installed and enabled on the device's PackageManager, so on
// Robolectric the shadow package manager decides. Test hook: make HMS available with
// shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.huawei.hwid" }).
// Read by app/ui/UiHelper.kt and app/contact/ContactBottomSheet.kt.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class HuaweiApiAvailability {

    public static final String SERVICES_PACKAGE = "com.huawei.hwid";
    /** Version of HMS core this stand-in speaks for. */
    public static final int SERVICES_VERSION_CODE = 60000000;

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public static int getServicesVersionCode() {
        return SERVICES_VERSION_CODE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
        ApplicationInfo app = info.applicationInfo;
        if (app != null && !app.enabled) return SERVICE_DISABLED;
        return SUCCESS;
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case SUCCESS:
                return "SUCCESS";
            case SERVICE_MISSING:
                return "SERVICE_MISSING";
            case SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
