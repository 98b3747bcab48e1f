// Stand-in for Google Nearby Messages (com.google.android.gms.nearby.messages, play-services-nearby
// not served): publish/subscribe between the clients of this process. A message published by one
// client is found (MessageListener.onFound, on the main looper) by the active subscriptions of the
// other clients, now and later; unpublish makes them lose it (onLost). A client whose Activity has
// been destroyed publishes nothing any more: its messages are lost too. Calls answer with
// play-services Tasks that have already succeeded.
package com.google.android.gms.nearby.messages;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The real client needs Google Play services and a Nearby API key, and its calls can fail; this
 * one needs neither, and every call here returns a Task that has already succeeded.
 */
public class MessagesClient {

    private static final Object LOCK = new Object();
    private static final List<MessagesClient> ALL = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final WeakReference<Context> owner;
    private final List<Message> published = new ArrayList<>();
    private final List<Subscription> subscriptions = new ArrayList<>();

    /** Made by Nearby.getMessagesClient. */
    public MessagesClient(Context context) {
        this.owner = new WeakReference<>(context);
        synchronized (LOCK) {
            ALL.add(this);
        }
    }

    public Task<Void> publish(Message message) {
        synchronized (LOCK) {
            prune();
            if (!published.contains(message)) {
                published.add(message);
                for (MessagesClient other : ALL) {
                    if (other == this) continue;
                    for (Subscription subscription : other.subscriptions) subscription.found(this, message);
                }
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unpublish(Message message) {
        synchronized (LOCK) {
            prune();
            if (published.remove(message)) lostEverywhere(this, message);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> subscribe(MessageListener listener) {
        synchronized (LOCK) {
            prune();
            for (Subscription subscription : subscriptions) {
                if (subscription.listener == listener) return Tasks.forResult(null);
            }
            Subscription subscription = new Subscription(listener);
            subscriptions.add(subscription);
            for (MessagesClient other : ALL) {
                if (other == this) continue;
                for (Message message : other.published) subscription.found(other, message);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(MessageListener listener) {
        synchronized (LOCK) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).listener == listener) subscriptions.remove(i).active = false;
            }
        }
        return Tasks.forResult(null);
    }

    private boolean isGone() {
        Context context = owner.get();
        return context == null || (context instanceof Activity && ((Activity) context).isDestroyed());
    }

    /** Drops the clients whose owner is gone; their messages are lost to the others. */
    private static void prune() {
        for (int i = ALL.size() - 1; i >= 0; i--) {
            MessagesClient client = ALL.get(i);
            if (!client.isGone()) continue;
            ALL.remove(i);
            for (Subscription subscription : client.subscriptions) subscription.active = false;
            client.subscriptions.clear();
            for (Message message : client.published) lostEverywhere(client, message);
            client.published.clear();
        }
    }

    private static void lostEverywhere(MessagesClient publisher, Message message) {
        for (MessagesClient other : ALL) {
            for (Subscription subscription : other.subscriptions) subscription.lost(publisher, message);
        }
    }

    private static final class Subscription {
        final MessageListener listener;
        final Set<Found> found = new HashSet<>();
        volatile boolean active = true;

        Subscription(MessageListener listener) {
            this.listener = listener;
        }

        void found(MessagesClient publisher, final Message message) {
            if (!found.add(new Found(publisher, message))) return;
            MAIN.post(() -> {
                if (active) listener.onFound(message);
            });
        }

        void lost(MessagesClient publisher, final Message message) {
            if (!found.remove(new Found(publisher, message))) return;
            MAIN.post(() -> {
                if (active) listener.onLost(message);
            });
        }
    }

    private static final class Found {
        final MessagesClient publisher;
        final Message message;

        Found(MessagesClient publisher, Message message) {
            this.publisher = publisher;
            this.message = message;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Found && ((Found) o).publisher == publisher && ((Found) o).message.equals(message);
        }

        @Override
        public int hashCode() {
            return 31 * System.identityHashCode(publisher) + message.hashCode();
        }
    }
}
