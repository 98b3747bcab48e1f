/*
 * Holds an endpoint id, endpoint info, remote info, connectivity bytes and an instance type as an
 * immutable parcelable value, compared and hashed by array content. writeToParcel stores them
 * under ids 1 to 5, which ConnectionsDeviceCreator maps back through the package-private
 * constructor.
 */
package app.nearby.connections;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

import parcel.ParcelWriter;
import parcel.SafeParcelableBase;

public final class ConnectionsDevice extends SafeParcelableBase {

  public static final Parcelable.Creator<ConnectionsDevice> CREATOR = new ConnectionsDeviceCreator();
  private final String endpointId;
  private final byte[] endpointInfo;
  private final byte[] remoteInfo;
  /**
   * Package-private rather than private, so other classes in the package can read it directly.
   */
  final byte[] connectivityBytes;
  private final int instanceType;

  ConnectionsDevice(
      String endpointId,
      byte[] endpointInfo,
      byte[] remoteInfo,
      byte[] connectivityBytes,
      int instanceType) {
    this.endpointId = endpointId;
    this.endpointInfo = endpointInfo;
    this.remoteInfo = remoteInfo;
    this.connectivityBytes = connectivityBytes;
    this.instanceType = instanceType;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof ConnectionsDevice)) {
      return false;
    }
    ConnectionsDevice that = (ConnectionsDevice) o;
    // Each array is compared by content, with two nulls equal; a null argument fails instanceof
    // and gives false.
    return Objects.equal(endpointId, that.endpointId)
        && Arrays.equals(endpointInfo, that.endpointInfo)
        && Arrays.equals(remoteInfo, that.remoteInfo)
        && Arrays.equals(connectivityBytes, that.connectivityBytes)
        && instanceType == that.instanceType;
  }

  @Override
  public final int hashCode() {
    // Arrays are hashed by content so that hashCode agrees with equals.
    return Objects.hashCode(
        endpointId,
        Arrays.hashCode(endpointInfo),
        Arrays.hashCode(remoteInfo),
        Arrays.hashCode(connectivityBytes),
        instanceType);
  }

  @Override
  public final String toString() {
    // Arrays print element by element, so {1, 2} appears as [1, 2]; instanceType is passed through
    // InstanceTypes.describe.
    return String.format(
        "ConnectionsDevice:<endpointId: %s, endpointInfo: %s, connectivityBytes: %s, instanceType :"
            + " %s>",
        new Object[] {
          endpointId,
          endpointInfo == null ? null : Arrays.toString(endpointInfo),
          connectivityBytes == null ? null : Arrays.toString(connectivityBytes),
          InstanceTypes.describe(instanceType)
        });
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int start = ParcelWriter.beginHeader(dest);
    ParcelWriter.writeString(dest, 1, endpointId, false);
    // endpointInfo and remoteInfo are passed as copies, while connectivityBytes at id 4 is passed
    // as the field array itself.
    ParcelWriter.writeByteArray(dest, 2, endpointInfo == null ? null : endpointInfo.clone(), false);
    ParcelWriter.writeByteArray(dest, 3, remoteInfo == null ? null : remoteInfo.clone(), false);
    ParcelWriter.writeByteArray(dest, 4, connectivityBytes, false);
    ParcelWriter.writeInt(dest, 5, instanceType);
    ParcelWriter.finishHeader(dest, start);
  }
}
