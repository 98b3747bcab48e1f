// Stand-in for Huawei AppGallery Connect core (com.huawei.agconnect, not served): reads the app's
// configuration from the asset agconnect-services.json, as the SDK does; without that asset every
// path reads as null. Called by app/push/HmsTokenProvider.kt.
package com.huawei.agconnect;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectOptionsBuilder {

    static final String ASSET = "agconnect-services.json";

    public AGConnectOptions build(Context context) {
        JSONObject config = read(context);
        return path -> {
            if (config == null || path == null) return null;
            Object node = config;
            for (String part : path.split("/")) {
                if (part.isEmpty()) continue;
                if (!(node instanceof JSONObject)) return null;
                node = ((JSONObject) node).opt(part);
            }
            return node == null || node instanceof JSONObject ? null : String.valueOf(node);
        };
    }

    private static JSONObject read(Context context) {
        if (context == null) return null;
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
