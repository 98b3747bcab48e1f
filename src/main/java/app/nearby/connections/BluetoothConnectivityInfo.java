/*
 * Holds a Bluetooth MAC address, a UUID and an actions array as one immutable parcelable value,
 * compared and hashed by array content. writeToParcel stores the three arrays as safe-parcel
 * fields 1, 2 and 3, and BluetoothConnectivityInfoCreator reads those same ids back into the
 * package-private constructor, so both sides must keep the ids in step.
 */
package app.nearby.connections;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class BluetoothConnectivityInfo extends AbstractSafeParcelable {

  public static final Parcelable.Creator<BluetoothConnectivityInfo> CREATOR =
      new BluetoothConnectivityInfoCreator();
  private final byte[] bluetoothMacAddress;
  private final byte[] bluetoothUuid;
  private final byte[] actions;

  /**
   * Keeps the caller's arrays by reference, so later changes to them show through equals, hashCode
   * and the parcel.
   */
  BluetoothConnectivityInfo(byte[] bluetoothMacAddress,
                            byte[] bluetoothUuid,
                            byte[] actions) {
    this.bluetoothMacAddress = bluetoothMacAddress;
    this.bluetoothUuid = bluetoothUuid;
    this.actions = actions;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof BluetoothConnectivityInfo)) {
      return false;
    }

    BluetoothConnectivityInfo other = (BluetoothConnectivityInfo) o;

    // Arrays.equals treats two null arrays as equal but a null and an empty array as different; a
    // null argument fails the instanceof check and gives false.
    return Arrays.equals(bluetoothMacAddress, other.bluetoothMacAddress)
        && Arrays.equals(bluetoothUuid, other.bluetoothUuid)
        && Arrays.equals(actions, other.actions);
  }

  @Override
  public final int hashCode() {
    return Objects.hashCode(
        Arrays.hashCode(bluetoothMacAddress),
        Arrays.hashCode(bluetoothUuid),
        Arrays.hashCode(actions));
  }

  @Override
  public final String toString() {
    // Prints only each array's content hash, never its bytes; for the one-byte array {1} the hash
    // is 31 + 1 = 32, and a null array prints null.
    return String.format(
        "BluetoothConnectivityInfo:<bluetoothMacAddress hash: %s, bluetoothUuid hash: %s,"
            + " actions hash: %s>",
        new Object[] {
          (bluetoothMacAddress == null) ? null : Arrays.hashCode(bluetoothMacAddress),
          (bluetoothUuid == null) ? null : Arrays.hashCode(bluetoothUuid),
          (actions == null) ? null : Arrays.hashCode(actions)
        });
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int start = SafeParcelWriter.beginObjectHeader(dest);
    // Each array is copied before writing; with the last argument false, a null array writes no
    // field, so the creator's local stays null.
    SafeParcelWriter.writeByteArray(dest, 1, bluetoothMacAddress == null ? null : bluetoothMacAddress.clone(), false);
    SafeParcelWriter.writeByteArray(dest, 2, bluetoothUuid == null ? null : bluetoothUuid.clone(), false);
    SafeParcelWriter.writeByteArray(dest, 3, actions == null ? null : actions.clone(), false);
    SafeParcelWriter.finishObjectHeader(dest, start);
  }
}
