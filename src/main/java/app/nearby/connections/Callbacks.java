/*
 * Groups deprecated listener types for results, messages, endpoints and payloads. MessageCallback
 * and EndpointListener give empty defaults so subclasses override only what they need, but any
 * concrete EndpointListener must implement onEndpointGone.
 */
package app.nearby.connections;

import com.google.android.gms.common.api.Status;

@Deprecated
public interface Callbacks {

  @Deprecated
  interface ResultListener {

    void onResult(String endpointId, Status status, byte[] data);
  }

  @Deprecated
  abstract class MessageCallback {

    public void onMessageReceived(String endpointId, String serviceId, byte[] message) {}
  }

  @Deprecated
  abstract class EndpointListener {

    public void onEndpointFound(String endpointId, String serviceId, String endpointName) {}

    public abstract void onEndpointGone(String endpointId);
  }

  @Deprecated
  interface PayloadListener {

    @Deprecated
    void onPayload(String endpointId, byte[] payload, boolean isReliable);

    @Deprecated
    void onEndpointLost(String serviceId);
  }
}
