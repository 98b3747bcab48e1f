/*
 * Base for info-window adapters: it passes the IInfoWindowAdapter descriptor to its superclass. It
 * routes call code 1 to getInfoContents and code 2 to getInfoWindow, each given the zzaj marker
 * handle rebuilt from the strong binder in parcel.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.internal.maps.zzai;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class InfoWindowAdapterStub extends zzb implements InfoWindowAdapter {
    public InfoWindowAdapterStub() {
        super("com.google.android.gms.maps.internal.IInfoWindowAdapter");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        zzaj marker;
        IObjectWrapper infoContents;
        switch (i) {
            case 1:
                marker = zzai.zzb(parcel.readStrongBinder());
                zzc.zzd(parcel);
                infoContents = getInfoContents(marker);
                parcel2.writeNoException();
                // The wrapper goes to zzc.zzg only after writeNoException, so the reply begins
                // with the no-exception header.
                zzc.zzg(parcel2, infoContents);
                break;
            case 2:
                marker = zzai.zzb(parcel.readStrongBinder());
                zzc.zzd(parcel);
                infoContents = getInfoWindow(marker);
                parcel2.writeNoException();
                zzc.zzg(parcel2, infoContents);
                break;
            // Unknown codes return false with nothing written.
            default:
                return false;
        }
        return true;
    }
}
