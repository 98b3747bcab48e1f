/*
 * Base for marker-drag listeners: it passes the IOnMarkerDragListener descriptor to its
 * superclass. It routes codes 1, 2 and 3 to onMarkerDragEnd, onMarkerDragStart and onMarkerDrag,
 * each with the marker handle read from parcel.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.internal.maps.zzai;

public abstract class MarkerDragListenerStub extends zzb implements OnMarkerDragListener {
    public MarkerDragListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        zzaj marker;
        switch (i) {
            // The codes follow neither interface order nor event order: 1 is the drag end and 2 is
            // the start.
            case 1:
                marker = zzai.zzb(parcel.readStrongBinder());
                zzc.zzd(parcel);
                onMarkerDragEnd(marker);
                break;
            case 2:
                marker = zzai.zzb(parcel.readStrongBinder());
                zzc.zzd(parcel);
                onMarkerDragStart(marker);
                break;
            case 3:
                marker = zzai.zzb(parcel.readStrongBinder());
                zzc.zzd(parcel);
                onMarkerDrag(marker);
                break;
            default:
                return false;
        }
        // The header is written once for all three handled codes, and the default branch returns
        // before reaching it.
        parcel2.writeNoException();
        return true;
    }
}
