/*
 * Collects connection details through chained setters, each returning this, and build creates a
 * ConnectionInfo from the values held at that moment. Unset fields stay null or false and version
 * starts at 0; the builder can be reused, each build call passing its current fields.
 */
package app.nearby.connections;

public final class ConnectionInfoBuilder {
  private int version;
  private String endpointName;
  private String serviceId;
  private boolean legacy;
  private boolean incoming;
  private byte[] authToken;
  private byte[] endpointInfo;

  public ConnectionInfoBuilder() {
    version = 0;
  }

  public ConnectionInfoBuilder setVersion(int version) {
    this.version = version;
    return this;
  }

  @Deprecated
  public ConnectionInfoBuilder setServiceId(String serviceId) {
    this.serviceId = serviceId;
    return this;
  }

  public ConnectionInfoBuilder setAuthToken(byte[] authToken) {
    this.authToken = authToken;
    return this;
  }

  public ConnectionInfoBuilder setEndpointName(String endpointName) {
    this.endpointName = endpointName;
    return this;
  }

  @Deprecated
  public ConnectionInfoBuilder setLegacy(boolean legacy) {
    this.legacy = legacy;
    return this;
  }

  public ConnectionInfoBuilder setIncoming(boolean incoming) {
    this.incoming = incoming;
    return this;
  }

  public ConnectionInfoBuilder setEndpointInfo(byte[] endpointInfo) {
    this.endpointInfo = endpointInfo;
    return this;
  }

  public ConnectionInfo build() {
    // The constructor takes its arguments in a different order from the setters, so reordering
    // here would swap same-typed values such as endpointName and serviceId without any compile
    // error.
    return new ConnectionInfo(
        endpointName, serviceId, endpointInfo, incoming, legacy, authToken, version);
  }
}
