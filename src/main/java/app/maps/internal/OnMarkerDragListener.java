/*
 * Three callbacks for one marker handle; MarkerDragListenerStub calls them for codes 1 (end), 3
 * (drag) and 2 (start).
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;

public interface OnMarkerDragListener extends IInterface {
    void onMarkerDragEnd(zzaj zzaj) throws RemoteException;
    void onMarkerDrag(zzaj zzaj) throws RemoteException;
    void onMarkerDragStart(zzaj zzaj) throws RemoteException;
}
