/*
 * Base for marker-click listeners: it passes the IOnMarkerClickListener descriptor to its
 * superclass. On call code 1 it calls onMarkerClick with the marker handle from parcel and returns
 * its answer.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.internal.maps.zzai;

public abstract class MarkerClickListenerStub extends zzb implements OnMarkerClickListener {
    public MarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i != 1) {
            return false;
        }
        zzaj marker = zzai.zzb(parcel.readStrongBinder());
        zzc.zzd(parcel);
        boolean onMarkerClick = onMarkerClick(marker);
        parcel2.writeNoException();
        // The boolean travels as an int after the header, with 1 for true and 0 for false.
        parcel2.writeInt(onMarkerClick ? 1 : 0);
        return true;
    }
}
