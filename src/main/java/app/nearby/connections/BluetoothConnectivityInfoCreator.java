/*
 * Rebuilds a BluetoothConnectivityInfo from a parcel by reading safe-parcel fields up to the
 * object's end position, keeping the last value seen for ids 1, 2 and 3.
 */
package app.nearby.connections;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BluetoothConnectivityInfoCreator implements Parcelable.Creator<BluetoothConnectivityInfo> {
  @Override
  public final BluetoothConnectivityInfo createFromParcel(Parcel parcel) {
    int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
    byte[] bluetoothMacAddress = null;
    byte[] bluetoothUuid = null;
    byte[] actions = null;
    // Ids this code does not know are skipped, so a writer that adds fields still parses; fields
    // absent from the parcel stay null.
    while (parcel.dataPosition() < validateObjectHeader) {
      int i = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(i)) {
        case 1:
          bluetoothMacAddress = SafeParcelReader.createByteArray(parcel, i);
          break;

        case 2:
          bluetoothUuid = SafeParcelReader.createByteArray(parcel, i);
          break;

        case 3:
          actions = SafeParcelReader.createByteArray(parcel, i);
          break;

        default:
          SafeParcelReader.skipUnknownField(parcel, i);
          break;
      }
    }
    // Fails if reading did not stop exactly at the object's end position.
    SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
    return new BluetoothConnectivityInfo(
        bluetoothMacAddress, bluetoothUuid, actions);
  }

  @Override
  public final BluetoothConnectivityInfo[] newArray(int size) {
    return new BluetoothConnectivityInfo[size];
  }
}
