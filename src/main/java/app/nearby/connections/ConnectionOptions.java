/*
 * Bundles the options for one connection request: per-medium enable flags, a remote Bluetooth
 * address, advertise and discover modes, allowed medium lists, device info, a Strategy, connection
 * type, flow id and reconnect settings. writeToParcel writes all 23 fields under ids 1 to 23, and
 * ConnectionOptionsCreator maps those ids back through the package-private constructor; equals and
 * hashCode also cover all 23, comparing arrays by content.
 */
package app.nearby.connections;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;
import java.util.Locale;

import parcel.ParcelWriter;
import parcel.SafeParcelableBase;

public final class ConnectionOptions extends SafeParcelableBase {

  /**
   * Parcel readers use this to rebuild instances through ConnectionOptionsCreator.
   */
  public static final Parcelable.Creator<ConnectionOptions> CREATOR = new ConnectionOptionsCreator();
  private boolean lowPower;
  private boolean enableBluetooth;
  private boolean enableBle;
  private boolean enableWifiLan;
  private boolean enableNfc;
  private boolean enableWifiAware;
  private boolean enableWifiHotspot;
  private boolean enableWifiDirect;
  private byte[] remoteBluetoothMacAddress;
  private boolean enableWebRtc;
  private boolean enforceTopologyConstraints;
  /**
   * Deprecated yet still parceled as field 12 and part of equality and hashing.
   */
  @Deprecated
  private boolean disruptiveUpgrade;
  private int advertiseMode;
  private int discoverMode;
  /**
   * Both medium lists start as null, which equals treats as different from an empty array.
   */
  private int[] allowedMediums;
  private int[] allowedMediumsExtra;
  private byte[] deviceInfo;
  private Strategy strategy;
  private int connectionType;
  private long flowId;
  private boolean forceUpgrade;
  private boolean autoReconnect;
  private boolean keepAlive;

  /**
   * These defaults match the locals ConnectionOptionsCreator starts from: every medium enabled
   * except WebRtc, lowPower and forceUpgrade off, topology enforcement, disruptive upgrade,
   * auto-reconnect and keep-alive on, numbers 0, and arrays and strategy null.
   */
  private ConnectionOptions() {
    lowPower = false;
    enableBluetooth = true;
    enableBle = true;
    enableWifiLan = true;
    enableNfc = true;
    enableWifiAware = true;
    enableWifiHotspot = true;
    enableWifiDirect = true;
    enableWebRtc = false;
    enforceTopologyConstraints = true;
    disruptiveUpgrade = true;
    advertiseMode = 0;
    discoverMode = 0;
    connectionType = 0;
    flowId = 0;
    forceUpgrade = false;
    autoReconnect = true;
    keepAlive = true;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ConnectionOptions)) {
      return false;
    }

    ConnectionOptions other = (ConnectionOptions) obj;

    // Objects.equal boxes each primitive and compares with equals, so booleans, ints and the long
    // compare by value; arrays go through Arrays.equals so content decides, and strategy is
    // compared null-safely with its own equals.
    return Objects.equal(lowPower, other.lowPower)
        && Objects.equal(enableBluetooth, other.enableBluetooth)
        && Objects.equal(enableBle, other.enableBle)
        && Objects.equal(enableWifiLan, other.enableWifiLan)
        && Objects.equal(enableNfc, other.enableNfc)
        && Objects.equal(enableWifiAware, other.enableWifiAware)
        && Objects.equal(enableWifiHotspot, other.enableWifiHotspot)
        && Objects.equal(enableWifiDirect, other.enableWifiDirect)
        && Arrays.equals(remoteBluetoothMacAddress, other.remoteBluetoothMacAddress)
        && Objects.equal(enableWebRtc, other.enableWebRtc)
        && Objects.equal(enforceTopologyConstraints, other.enforceTopologyConstraints)
        && Objects.equal(disruptiveUpgrade, other.disruptiveUpgrade)
        && Objects.equal(advertiseMode, other.advertiseMode)
        && Objects.equal(discoverMode, other.discoverMode)
        && Arrays.equals(allowedMediums, other.allowedMediums)
        && Arrays.equals(allowedMediumsExtra, other.allowedMediumsExtra)
        && Arrays.equals(deviceInfo, other.deviceInfo)
        && Objects.equal(strategy, other.strategy)
        && Objects.equal(connectionType, other.connectionType)
        && Objects.equal(flowId, other.flowId)
        && Objects.equal(forceUpgrade, other.forceUpgrade)
        && Objects.equal(autoReconnect, other.autoReconnect)
        && Objects.equal(keepAlive, other.keepAlive);
  }

  @Override
  public int hashCode() {
    // Arrays are reduced to Arrays.hashCode before hashing, so two options with equal array
    // contents hash the same, keeping hashCode consistent with equals.
    return Objects.hashCode(
        lowPower,
        enableBluetooth,
        enableBle,
        enableWifiLan,
        enableNfc,
        enableWifiAware,
        enableWifiHotspot,
        enableWifiDirect,
        Arrays.hashCode(remoteBluetoothMacAddress),
        enableWebRtc,
        enforceTopologyConstraints,
        disruptiveUpgrade,
        advertiseMode,
        discoverMode,
        Arrays.hashCode(allowedMediums),
        Arrays.hashCode(allowedMediumsExtra),
        Arrays.hashCode(deviceInfo),
        strategy,
        connectionType,
        flowId,
        forceUpgrade,
        autoReconnect,
        keepAlive);
  }

  public int getConnectionType() {
    return connectionType;
  }

  @Override
  public String toString() {
    // Locale.US fixes how %d renders connectionType and flowId whatever the device locale; the two
    // byte arrays go through k0_2.b only when non-null and otherwise print as null.
    return String.format(
        Locale.US,
        "ConnectionOptions{"
            + "lowPower: %s, enableBluetooth: %s, enableBle: %s, enableWifiLan: %s, enableNfc: %s,"
            + " enableWifiAware: %s, enableWifiHotspot: %s, enableWifiDirect: %s,"
            + " remoteBluetoothMacAddress: %s, enableWebRtc: %s, enforceTopologyConstraints: %s,"
            + " disruptiveUpgrade: %s,"
            + "deviceInfo: %s,"
            + "strategy: %s,"
            + "connectionType: %d"
            + "flowId: %d, }",
        lowPower,
        enableBluetooth,
        enableBle,
        enableWifiLan,
        enableNfc,
        enableWifiAware,
        enableWifiHotspot,
        enableWifiDirect,
        remoteBluetoothMacAddress == null
            ? null
            : com.google.android.gms.nearby.messages.internal.k0_2.b(remoteBluetoothMacAddress),
        enableWebRtc,
        enforceTopologyConstraints,
        disruptiveUpgrade,
        deviceInfo != null ? com.google.android.gms.nearby.messages.internal.k0_2.b(deviceInfo) : null,
        strategy,
        connectionType,
        flowId
    );
  }

  /**
   * Also used to supply field 12 when parceling.
   */
  @Deprecated
  public boolean isDisruptiveUpgrade() {
    return disruptiveUpgrade;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Field ids must stay equal to the case labels in ConnectionOptionsCreator; a changed id would
    // send a value into the wrong constructor argument or into the creator's default branch.
    int start = ParcelWriter.beginHeader(dest);
    // Fields 1, 12 and 19 are written through getters that return the same fields, so the output
    // matches writing the fields directly.
    ParcelWriter.writeBoolean(dest, 1, isLowPower());
    ParcelWriter.writeBoolean(dest, 2, enableBluetooth);
    ParcelWriter.writeBoolean(dest, 3, enableBle);
    ParcelWriter.writeBoolean(dest, 4, enableWifiLan);
    ParcelWriter.writeBoolean(dest, 5, enableNfc);
    ParcelWriter.writeBoolean(dest, 6, enableWifiAware);
    ParcelWriter.writeBoolean(dest, 7, enableWifiHotspot);
    ParcelWriter.writeBoolean(dest, 8, enableWifiDirect);
    ParcelWriter.writeByteArray(dest, 9, remoteBluetoothMacAddress, false);
    ParcelWriter.writeBoolean(dest, 10, enableWebRtc);
    ParcelWriter.writeBoolean(dest, 11, enforceTopologyConstraints);
    ParcelWriter.writeBoolean(dest, 12, isDisruptiveUpgrade());
    ParcelWriter.writeInt(dest, 13, advertiseMode);
    ParcelWriter.writeInt(dest, 14, discoverMode);
    // The two medium lists use separate ids 15 and 16, so each round-trips independently of the
    // other.
    ParcelWriter.writeIntArray(dest, 15, allowedMediums, false);
    ParcelWriter.writeIntArray(dest, 16, allowedMediumsExtra, false);
    ParcelWriter.writeByteArray(dest, 17, deviceInfo, false);
    // strategy is written as a nested parcelable, with the caller's flags passed through.
    ParcelWriter.writeParcelable(dest, 18, strategy, flags, false);
    ParcelWriter.writeInt(dest, 19, getConnectionType());
    ParcelWriter.writeLong(dest, 20, flowId);
    ParcelWriter.writeBoolean(dest, 21, forceUpgrade);
    ParcelWriter.writeBoolean(dest, 22, autoReconnect);
    ParcelWriter.writeBoolean(dest, 23, keepAlive);
    ParcelWriter.finishHeader(dest, start);
  }

  public boolean isLowPower() {
    return lowPower;
  }

  /**
   * Called by ConnectionOptionsCreator with arguments in exactly this order; arrays and strategy
   * are kept by reference.
   */
  ConnectionOptions(
      boolean lowPower,
      boolean enableBluetooth,
      boolean enableBle,
      boolean enableWifiLan,
      boolean enableNfc,
      boolean enableWifiAware,
      boolean enableWifiHotspot,
      boolean enableWifiDirect,
      byte[] remoteBluetoothMacAddress,
      boolean enableWebRtc,
      boolean enforceTopologyConstraints,
      boolean disruptiveUpgrade,
      int advertiseMode,
      int discoverMode,
      int[] allowedMediums,
      int[] allowedMediumsExtra,
      byte[] deviceInfo,
      Strategy strategy,
      int connectionType,
      long flowId,
      boolean forceUpgrade,
      boolean autoReconnect,
      boolean keepAlive) {
    this.lowPower = lowPower;
    this.enableBluetooth = enableBluetooth;
    this.enableBle = enableBle;
    this.enableWifiLan = enableWifiLan;
    this.enableNfc = enableNfc;
    this.enableWifiAware = enableWifiAware;
    this.enableWifiHotspot = enableWifiHotspot;
    this.enableWifiDirect = enableWifiDirect;
    this.remoteBluetoothMacAddress = remoteBluetoothMacAddress;
    this.enableWebRtc = enableWebRtc;
    this.enforceTopologyConstraints = enforceTopologyConstraints;
    this.disruptiveUpgrade = disruptiveUpgrade;
    this.advertiseMode = advertiseMode;
    this.discoverMode = discoverMode;
    this.allowedMediums = allowedMediums;
    this.allowedMediumsExtra = allowedMediumsExtra;
    this.deviceInfo = deviceInfo;
    this.strategy = strategy;
    this.connectionType = connectionType;
    this.flowId = flowId;
    this.forceUpgrade = forceUpgrade;
    this.autoReconnect = autoReconnect;
    this.keepAlive = keepAlive;
  }
}
