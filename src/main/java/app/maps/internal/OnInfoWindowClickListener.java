package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaa;

/**
 * Receives the marker whose info window was clicked.
 */
public interface OnInfoWindowClickListener extends IInterface {
    void onInfoWindowClick(zzaa zzaa) throws RemoteException;
}
