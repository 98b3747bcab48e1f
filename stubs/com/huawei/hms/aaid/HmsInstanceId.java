// Stand-in for Huawei HMS push token (com.huawei.hms.aaid, not served): getToken hands out this
// app install's push token for an app id and scope, made once from a secure random and kept in the
// app's SharedPreferences ("hms_instance_id"); it fails with ApiException when HMS core is not
// available (see HuaweiApiAvailability) or the app id is empty. Called by app/push/HmsTokenProvider.kt.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.api.CommonStatusCodes;

import java.security.SecureRandom;

public class HmsInstanceId {

    private static final String PREFS = "hms_instance_id";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        if (context == null) throw new NullPointerException("context");
        return new HmsInstanceId(context);
    }

    /** Blocking; the same app id and scope give the same token until the app's data is cleared. */
    public String getToken(String appId, String scope) throws ApiException {
        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        int status = availability.isHuaweiMobileServicesAvailable(context);
        if (status != HuaweiApiAvailability.SUCCESS) {
            throw new ApiException(status, availability.getErrorString(status));
        }
        if (appId == null || appId.isEmpty()) {
            throw new ApiException(CommonStatusCodes.DEVELOPER_ERROR, "app id is empty");
        }
        String key = "token:" + appId + ":" + scope;
        synchronized (HmsInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(key, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                RANDOM.nextBytes(bytes);
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
                token = sb.toString();
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
