/*
 * Rebuilds ConnectionOptions from a parcel: each of the 23 locals starts at the same default as
 * the no-argument ConnectionOptions constructor, the loop overwrites a local whenever its field id
 * appears, and the constructor receives them all. A field missing from the parcel keeps its
 * default; for example, a parcel holding only field 2 set to false yields options that differ from
 * the defaults only in enableBluetooth.
 */
package app.nearby.connections;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionOptionsCreator implements Parcelable.Creator<ConnectionOptions> {
  @Override
  public final ConnectionOptions createFromParcel(Parcel parcel) {
    // Defaults are spelled out here because every value goes through the full constructor, which
    // supplies none of its own.
    boolean lowPower = false;
    boolean enableBluetooth = true;
    boolean enableBle = true;
    boolean enableWifiLan = true;
    boolean enableNfc = true;
    boolean enableWifiAware = true;
    boolean enableWifiHotspot = true;
    boolean enableWifiDirect = true;
    boolean enableWebRtc = false;
    boolean enforceTopologyConstraints = true;
    boolean disruptiveUpgrade = true;
    int advertiseMode = 0;
    int discoverMode = 0;
    int connectionType = 0;
    long flowId = 0;
    int[] allowedMediums = null;
    boolean forceUpgrade = false;
    int[] allowedMediumsExtra = null;
    byte[] deviceInfo = null;
    Strategy strategy = null;
    boolean autoReconnect = true;
    boolean keepAlive = true;
    byte[] remoteBluetoothMacAddress = null;

    // The loop runs while the data position is below the value N returned; each pass takes i from
    // E and switches on w(i), matched against the writer's ids 1 to 23.
    int validateObjectHeader = SafeParcelReader.N(parcel);
    while (parcel.dataPosition() < validateObjectHeader) {
      int i = SafeParcelReader.E(parcel);

      // If an id repeats, the later value replaces the earlier one, since each case simply
      // reassigns its local.
      switch (SafeParcelReader.w(i)) {
        case 1:
          lowPower = SafeParcelReader.x(parcel, i);
          break;

        case 2:
          enableBluetooth = SafeParcelReader.x(parcel, i);
          break;

        case 3:
          enableBle = SafeParcelReader.x(parcel, i);
          break;

        case 4:
          enableWifiLan = SafeParcelReader.x(parcel, i);
          break;

        case 5:
          enableNfc = SafeParcelReader.x(parcel, i);
          break;

        case 6:
          enableWifiAware = SafeParcelReader.x(parcel, i);
          break;

        case 7:
          enableWifiHotspot = SafeParcelReader.x(parcel, i);
          break;

        case 8:
          enableWifiDirect = SafeParcelReader.x(parcel, i);
          break;

        case 9:
          // Ids 9 and 17 fill byte arrays, 15 and 16 int arrays, and 18 a Strategy through
          // Strategy.CREATOR; each stays null when its id is absent.
          remoteBluetoothMacAddress = SafeParcelReader.g(parcel, i);
          break;

        case 10:
          enableWebRtc = SafeParcelReader.x(parcel, i);
          break;

        case 11:
          enforceTopologyConstraints = SafeParcelReader.x(parcel, i);
          break;

        case 12:
          disruptiveUpgrade = SafeParcelReader.x(parcel, i);
          break;

        case 13:
          advertiseMode = SafeParcelReader.G(parcel, i);
          break;

        case 14:
          discoverMode = SafeParcelReader.G(parcel, i);
          break;

        case 15:
          allowedMediums = SafeParcelReader.k(parcel, i);
          break;

        case 16:
          allowedMediumsExtra = SafeParcelReader.k(parcel, i);
          break;

        case 17:
          deviceInfo = SafeParcelReader.g(parcel, i);
          break;

        case 18:
          strategy = SafeParcelReader.p(parcel, i, Strategy.CREATOR);
          break;

        case 19:
          connectionType = SafeParcelReader.G(parcel, i);
          break;

        case 20:
          flowId = SafeParcelReader.I(parcel, i);
          break;

        case 21:
          forceUpgrade = SafeParcelReader.x(parcel, i);
          break;

        case 22:
          autoReconnect = SafeParcelReader.x(parcel, i);
          break;

        case 23:
          keepAlive = SafeParcelReader.x(parcel, i);
          break;

        // Any id outside 1 to 23 goes to M instead of a local, so no constructor argument changes
        // because of it.
        default:
          SafeParcelReader.M(parcel, i);
      }
    }
    // Runs once after the loop, with the same end value N returned.
    SafeParcelReader.v(parcel, validateObjectHeader);
    // Locals are declared in a different order from this call, so arguments must be matched by
    // name; forceUpgrade, for example, is declared among the array locals but is the 21st
    // argument.
    return new ConnectionOptions(
        lowPower,
        enableBluetooth,
        enableBle,
        enableWifiLan,
        enableNfc,
        enableWifiAware,
        enableWifiHotspot,
        enableWifiDirect,
        remoteBluetoothMacAddress,
        enableWebRtc,
        enforceTopologyConstraints,
        disruptiveUpgrade,
        advertiseMode,
        discoverMode,
        allowedMediums,
        allowedMediumsExtra,
        deviceInfo,
        strategy,
        connectionType,
        flowId,
        forceUpgrade,
        autoReconnect,
        keepAlive);
  }

  @Override
  public final ConnectionOptions[] newArray(int size) {
    return new ConnectionOptions[size];
  }
}
