// Stand-in for Huawei HMS common (com.huawei.hms.common, not served): the failure of an HMS call,
// carrying a status code (CommonStatusCodes); read by app/location/HmsLocationManager.kt.
package com.huawei.hms.common;

import com.huawei.hms.common.api.CommonStatusCodes;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + (statusMessage != null ? statusMessage : CommonStatusCodes.getStatusCodeString(statusCode)));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
