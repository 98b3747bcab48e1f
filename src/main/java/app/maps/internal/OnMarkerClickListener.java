/*
 * One callback for a zzaj marker handle, whose boolean result goes back as 1 or 0.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;

public interface OnMarkerClickListener extends IInterface {
    boolean onMarkerClick(zzaj zzaj) throws RemoteException;
}
