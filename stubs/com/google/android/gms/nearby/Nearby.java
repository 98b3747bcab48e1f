// Stand-in for Google Nearby Messages (com.google.android.gms.nearby, play-services-nearby not
// served): hands out the MessagesClient of a context (the same client for the same context). All
// clients of the process meet in one place: what one publishes, the others' subscribers find.
// Called by se/pelnoto/beer/app/addcontact/nearby/NearbyFragment.kt.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.messages.MessagesClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class Nearby {

    private static final Map<Context, MessagesClient> CLIENTS = new WeakHashMap<>();

    private Nearby() {
    }

    public static MessagesClient getMessagesClient(Context context) {
        synchronized (CLIENTS) {
            MessagesClient client = CLIENTS.get(context);
            if (client == null) {
                client = new MessagesClient(context);
                CLIENTS.put(context, client);
            }
            return client;
        }
    }
}
