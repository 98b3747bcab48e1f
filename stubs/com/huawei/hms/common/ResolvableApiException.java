// Stand-in for Huawei HMS common (com.huawei.hms.common, not served): an ApiException the user can
// resolve; startResolutionForResult starts the resolution intent the failing call supplied (for
// location settings: the system location settings screen).
package com.huawei.hms.common;

import android.app.Activity;
import android.content.Intent;

public class ResolvableApiException extends ApiException {

    private final Intent resolution;

    public ResolvableApiException(int statusCode, String statusMessage, Intent resolution) {
        super(statusCode, statusMessage);
        this.resolution = resolution;
    }

    /** The outcome comes back to the activity's onActivityResult with requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
    }

    public Intent getResolution() {
        return resolution;
    }
}
