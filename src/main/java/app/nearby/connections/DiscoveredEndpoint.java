/*
 * Holds an endpoint's id, name, Bluetooth device and info bytes in final fields, set once by the
 * package-private constructor and never reassigned.
 */
package app.nearby.connections;

import android.bluetooth.BluetoothDevice;

public final class DiscoveredEndpoint {

  private final String endpointId;
  private final String endpointName;
  private final BluetoothDevice bluetoothDevice;
  private final byte[] endpointInfo;

  DiscoveredEndpoint(
      String endpointId,
      String endpointName,
      BluetoothDevice bluetoothDevice,
      byte[] endpointInfo,
      DiscoveryOptions options)
  {
    this.endpointId = endpointId;
    this.endpointName = endpointName;
    this.bluetoothDevice = bluetoothDevice;
    this.endpointInfo = endpointInfo;
  }
}
