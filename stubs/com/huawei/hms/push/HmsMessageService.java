// Stand-in for Huawei HMS push (com.huawei.hms.push, not served): the Service that HMS core starts
// to hand push events to the app; it dispatches the start intent to onMessageReceived, onNewToken,
// onMessageSent or onDeletedMessages. Subclassed by se/pelnoto/beer/backend/HmsPushMessageListenerService.kt.
// Test hook: start the service with messageIntent / newTokenIntent / sentIntent / deletedIntent,
// e.g. Robolectric.buildService(cls, HmsMessageService.messageIntent(ctx, cls, msg)).create().startCommand(0, 1).
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";

    static final String EXTRA_EVENT = "event";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_TOKEN_BUNDLE = "token_bundle";
    static final String EXTRA_MESSAGE_ID = "message_id";
    static final String EVENT_RECEIVED = "received";
    static final String EVENT_NEW_TOKEN = "new_token";
    static final String EVENT_SENT = "sent";
    static final String EVENT_DELETED = "deleted";

    public static Intent messageIntent(Context context, Class<? extends HmsMessageService> service, RemoteMessage message) {
        return event(context, service, EVENT_RECEIVED).putExtra(EXTRA_MESSAGE, message.toBundle());
    }

    public static Intent newTokenIntent(Context context, Class<? extends HmsMessageService> service, String token, Bundle bundle) {
        return event(context, service, EVENT_NEW_TOKEN).putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_TOKEN_BUNDLE, bundle);
    }

    public static Intent sentIntent(Context context, Class<? extends HmsMessageService> service, String messageId) {
        return event(context, service, EVENT_SENT).putExtra(EXTRA_MESSAGE_ID, messageId);
    }

    public static Intent deletedIntent(Context context, Class<? extends HmsMessageService> service) {
        return event(context, service, EVENT_DELETED);
    }

    private static Intent event(Context context, Class<? extends HmsMessageService> service, String event) {
        return new Intent(context, service).setAction(ACTION_MESSAGING_EVENT).putExtra(EXTRA_EVENT, event);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            String event = intent.getStringExtra(EXTRA_EVENT);
            if (EVENT_RECEIVED.equals(event)) {
                Bundle message = intent.getBundleExtra(EXTRA_MESSAGE);
                onMessageReceived(new RemoteMessage(message != null ? message : new Bundle()));
            } else if (EVENT_NEW_TOKEN.equals(event)) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN), intent.getBundleExtra(EXTRA_TOKEN_BUNDLE));
            } else if (EVENT_SENT.equals(event)) {
                onMessageSent(intent.getStringExtra(EXTRA_MESSAGE_ID));
            } else if (EVENT_DELETED.equals(event)) {
                onDeletedMessages();
            }
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token, Bundle bundle) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onDeletedMessages() {
    }
}
