/*
 * One callback taking a zzaj marker handle, fed by InfoWindowClickListenerStub on code 1.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;

public interface OnInfoWindowClickListener extends IInterface {
    void onInfoWindowClick(zzaj zzaj) throws RemoteException;
}
