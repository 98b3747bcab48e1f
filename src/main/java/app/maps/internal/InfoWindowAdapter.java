package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaa;

import app.dynamic.WrappedObject;

/**
 * Both methods return a WrappedObject for the given marker handle.
 */
public interface InfoWindowAdapter extends IInterface {
    WrappedObject getInfoContents(zzaa zzaa) throws RemoteException;
    WrappedObject getInfoWindow(zzaa zzaa) throws RemoteException;
}
