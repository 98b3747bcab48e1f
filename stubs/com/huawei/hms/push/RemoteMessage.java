// Stand-in for Huawei HMS push (com.huawei.hms.push, not served): one push message as
// HmsMessageService hands it to the app (se/pelnoto/beer/backend/HmsPushMessageListenerService.kt).
// It is kept as a Bundle with the keys below ("data" holds a Bundle of string values), so a test
// builds one with RemoteMessage(bundleOf(...)) and delivers it with HmsMessageService.messageIntent.
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final String KEY_FROM = "from";
    public static final String KEY_TO = "to";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_SENT_TIME = "sent_time";
    public static final String KEY_DATA = "data";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    public String getTo() {
        return bundle.getString(KEY_TO);
    }

    public String getMessageId() {
        return bundle.getString(KEY_MESSAGE_ID);
    }

    public long getSentTime() {
        return bundle.getLong(KEY_SENT_TIME, 0L);
    }

    /** The data payload as a JSON object text ("" when the message has no data). */
    public String getData() {
        Map<String, String> map = getDataOfMap();
        return map.isEmpty() ? "" : new JSONObject(map).toString();
    }

    @SuppressWarnings("deprecation")
    public Map<String, String> getDataOfMap() {
        Map<String, String> map = new HashMap<>();
        Bundle data = bundle.getBundle(KEY_DATA);
        if (data != null) {
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value != null) map.put(key, String.valueOf(value));
            }
        }
        return map;
    }

    Bundle toBundle() {
        return new Bundle(bundle);
    }
}
