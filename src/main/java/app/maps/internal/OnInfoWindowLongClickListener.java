/*
 * One callback taking a zzaj marker handle, fed by InfoWindowLongClickListenerStub on call code 1.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;

public interface OnInfoWindowLongClickListener extends IInterface {
    void onInfoWindowLongClick(zzaj zzaj) throws RemoteException;
}
