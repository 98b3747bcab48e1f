package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaa;

/**
 * Three callbacks, each given the dragged marker handle.
 */
public interface OnMarkerDragListener extends IInterface {
    void onMarkerDragEnd(zzaa zzaa) throws RemoteException;
    void onMarkerDrag(zzaa zzaa) throws RemoteException;
    void onMarkerDragStart(zzaa zzaa) throws RemoteException;
}
