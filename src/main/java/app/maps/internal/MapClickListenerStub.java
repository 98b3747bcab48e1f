/*
 * Base for map-click listeners: it passes the IOnMapClickListener descriptor to its superclass and
 * turns call code 1 into onMapClick with the LatLng carried in parcel.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;

public abstract class MapClickListenerStub extends zzb implements OnMapClickListener {
    public MapClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i != 1) {
            return false;
        }
        // The LatLng is built through LatLng.CREATOR and then cast from the generic return.
        LatLng latLng = (LatLng) zzc.zza(parcel, LatLng.CREATOR);
        zzc.zzd(parcel);
        onMapClick(latLng);
        parcel2.writeNoException();
        return true;
    }
}
