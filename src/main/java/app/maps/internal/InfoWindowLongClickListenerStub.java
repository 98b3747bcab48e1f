/*
 * Base for info-window long-click listeners: it passes the IOnInfoWindowLongClickListener
 * descriptor to its superclass. On call code 1 it reads a marker handle from parcel and calls
 * onInfoWindowLongClick.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.internal.maps.zzai;

public abstract class InfoWindowLongClickListenerStub extends zzb implements OnInfoWindowLongClickListener {
    public InfoWindowLongClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnInfoWindowLongClickListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Any code other than 1 returns false and leaves parcel2 untouched.
        if (i != 1) {
            return false;
        }
        zzaj marker = zzai.zzb(parcel.readStrongBinder());
        zzc.zzd(parcel);
        onInfoWindowLongClick(marker);
        parcel2.writeNoException();
        return true;
    }
}
