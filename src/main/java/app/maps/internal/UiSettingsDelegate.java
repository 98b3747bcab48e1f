/*
 * Returned by GoogleMapDelegate.getUiSettings; each of its three calls takes one boolean and
 * returns nothing.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface UiSettingsDelegate extends IInterface {
    void setMapToolbarEnabled(boolean z) throws RemoteException;
    void setMyLocationButtonEnabled(boolean z) throws RemoteException;
    void setZoomControlsEnabled(boolean z) throws RemoteException;
}
