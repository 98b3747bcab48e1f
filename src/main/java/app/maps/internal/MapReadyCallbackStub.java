/*
 * Base for map-ready callbacks: it passes the IOnMapReadyCallback descriptor to its superclass. On
 * call code 1 it turns the strong binder in parcel into a GoogleMapDelegate and hands it to
 * onMapReady.
 */
package app.maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class MapReadyCallbackStub extends zzb implements OnMapReadyCallback2 {
    public MapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        GoogleMapDelegate googleMapDelegate;
        if (i != 1) {
            return false;
        }
        IBinder readStrongBinder = parcel.readStrongBinder();
        // A null binder is not rejected: onMapReady then receives null, so implementations have to
        // allow for it.
        if (readStrongBinder == null) {
            googleMapDelegate = null;
        } else {
            // Use the local implementation when in-process, otherwise wrap the remote binder
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            // queryLocalInterface returns null for a binder from another process, and instanceof
            // is false for null, so that case takes the proxy path.
            googleMapDelegate = queryLocalInterface instanceof GoogleMapDelegate ? (GoogleMapDelegate) queryLocalInterface : new GoogleMapDelegateProxy(readStrongBinder);
        }
        zzc.zzc(parcel);
        onMapReady(googleMapDelegate);
        parcel2.writeNoException();
        return true;
    }
}
