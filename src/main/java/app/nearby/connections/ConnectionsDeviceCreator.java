/*
 * Rebuilds a ConnectionsDevice from a parcel by mapping field ids 1 to 5, as written by
 * ConnectionsDevice.writeToParcel, into locals that then go to its constructor.
 */
package app.nearby.connections;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionsDeviceCreator implements Parcelable.Creator<ConnectionsDevice> {
  @Override
  public final ConnectionsDevice createFromParcel(Parcel parcel) {
    // Absent fields leave endpointId and the arrays null and instanceType 0.
    int instanceType = 0;
    String endpointId = null;
    byte[] endpointInfo = null;
    byte[] remoteInfo = null;
    byte[] connectivityBytes = null;
    int validateObjectHeader = SafeParcelReader.N(parcel);
    // Each pass handles one field; a repeated id overwrites the earlier value, and ids outside 1
    // to 5 go to M.
    while (parcel.dataPosition() < validateObjectHeader) {
      int i = SafeParcelReader.E(parcel);
      switch (SafeParcelReader.w(i)) {
        case 1:
          endpointId = SafeParcelReader.q(parcel, i);
          break;

        case 2:
          endpointInfo = SafeParcelReader.g(parcel, i);
          break;

        case 3:
          remoteInfo = SafeParcelReader.g(parcel, i);
          break;

        case 4:
          connectivityBytes = SafeParcelReader.g(parcel, i);
          break;

        case 5:
          instanceType = SafeParcelReader.G(parcel, i);
          break;

        default:
          SafeParcelReader.M(parcel, i);
      }
    }
    // Called once after the loop with the end value from N.
    SafeParcelReader.v(parcel, validateObjectHeader);
    return new ConnectionsDevice(
        endpointId, endpointInfo, remoteInfo, connectivityBytes, instanceType);
  }

  @Override
  public final ConnectionsDevice[] newArray(int size) {
    return new ConnectionsDevice[size];
  }
}
