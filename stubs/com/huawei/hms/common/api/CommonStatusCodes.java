// Stand-in for Huawei HMS common (com.huawei.hms.common.api, not served): the status codes the
// stand-ins report and their names, read by app/location/HmsLocationManager.kt.
package com.huawei.hms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int DEVELOPER_ERROR = 10;
    public static final int ERROR = 13;
    /** Location settings can't be changed to fit the request (the device lacks the provider). */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case RESOLUTION_REQUIRED:
                return "RESOLUTION_REQUIRED";
            case DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case ERROR:
                return "ERROR";
            case SETTINGS_CHANGE_UNAVAILABLE:
                return "SETTINGS_CHANGE_UNAVAILABLE";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
