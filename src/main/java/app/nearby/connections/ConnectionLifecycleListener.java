/*
 * Receives connection events keyed by endpoint id; subclasses must implement the initiation,
 * result and disconnect callbacks, while onBandwidthChanged defaults to doing nothing.
 */
package app.nearby.connections;

public abstract class ConnectionLifecycleListener {

  public ConnectionLifecycleListener() {}

  public abstract void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo);

  public abstract void onConnectionResult(String endpointId, StatusResult result);

  public abstract void onDisconnected(String endpointId);

  public void onBandwidthChanged(
      String endpointId, BandwidthInfo bandwidthInfo) {}
}
