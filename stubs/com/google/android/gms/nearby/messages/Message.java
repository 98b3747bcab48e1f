// Stand-in for Google Nearby Messages (com.google.android.gms.nearby.messages, play-services-nearby
// not served): the bytes one device publishes to nearby devices. Equal contents are the same message.
package com.google.android.gms.nearby.messages;

import java.util.Arrays;

public class Message {

    private final byte[] content;

    public Message(byte[] content) {
        if (content == null) throw new NullPointerException("content");
        this.content = content.clone();
    }

    public byte[] getContent() {
        return content.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && Arrays.equals(content, ((Message) o).content);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(content);
    }

    @Override
    public String toString() {
        return "Message{" + content.length + " bytes}";
    }
}
