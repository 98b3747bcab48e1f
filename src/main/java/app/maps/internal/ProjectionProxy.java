package app.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;

import app.maps.model.MapVisibleRegion;

public final class ProjectionProxy extends zza implements ProjectionDelegate {
    ProjectionProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final MapVisibleRegion getVisibleRegion() throws RemoteException {
        // Code 3 returns a MapVisibleRegion parcelable. It is read with its CREATOR before the
        // reply parcel is recycled.
        Parcel reply = zzH(3, zza());
        MapVisibleRegion visibleRegion = (MapVisibleRegion) zzc.zza(reply, MapVisibleRegion.CREATOR);
        reply.recycle();
        return visibleRegion;
    }
}
