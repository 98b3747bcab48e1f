package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Both methods return a IObjectWrapper for the given marker handle.
 */
public interface InfoWindowAdapter extends IInterface {
    IObjectWrapper getInfoContents(zzaj zzaj) throws RemoteException;
    IObjectWrapper getInfoWindow(zzaj zzaj) throws RemoteException;
}
