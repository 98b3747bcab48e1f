package app.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;

import com.google.android.gms.maps.model.VisibleRegion;

public final class ProjectionProxy extends zza implements ProjectionDelegate {
    ProjectionProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final VisibleRegion getVisibleRegion() throws RemoteException {
        // Code 3 returns a VisibleRegion parcelable. It is read with its CREATOR before the
        // reply parcel is recycled.
        Parcel reply = zzJ(3, zza());
        VisibleRegion visibleRegion = (VisibleRegion) zzc.zza(reply, VisibleRegion.CREATOR);
        reply.recycle();
        return visibleRegion;
    }
}
