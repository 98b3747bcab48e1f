/*
 * Base for info-window click listeners: it passes the IOnInfoWindowClickListener descriptor to its
 * superclass. On call code 1 it reads a marker handle from parcel and calls onInfoWindowClick.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.internal.maps.zzai;

public abstract class InfoWindowClickListenerStub extends zzb implements OnInfoWindowClickListener {
    public InfoWindowClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i != 1) {
            return false;
        }
        zzaj marker = zzai.zzb(parcel.readStrongBinder());
        zzc.zzd(parcel);
        onInfoWindowClick(marker);
        // Nothing follows the no-exception header, since onInfoWindowClick returns void.
        parcel2.writeNoException();
        return true;
    }
}
