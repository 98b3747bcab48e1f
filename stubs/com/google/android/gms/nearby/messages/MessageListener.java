// Stand-in for Google Nearby Messages (com.google.android.gms.nearby.messages, play-services-nearby
// not served): told on the main looper when another client's published message is found and lost.
package com.google.android.gms.nearby.messages;

public abstract class MessageListener {

    public void onFound(Message message) {
    }

    public void onLost(Message message) {
    }
}
