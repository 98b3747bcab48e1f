/*
 * Client side of the camera-update factory. Each method fills a request parcel and sends it with
 * zzJ under a fixed code: 1 for zoomIn, 2 for zoomOut, 9 for newLatLngZoom and 10 for
 * newLatLngBounds. It then wraps the strong binder from the reply as an IObjectWrapper. The
 * constructor is package-private, so instances are only built inside this package.
 */
package app.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class CameraUpdateFactoryProxy extends zza implements CameraUpdateFactory2 {
    CameraUpdateFactoryProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final IObjectWrapper zoomIn() throws RemoteException {
        // The binder is read before recycle because a recycled parcel goes back to the pool and
        // must not be touched again.
        Parcel reply = zzJ(1, zza());
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }


    @Override
    public final IObjectWrapper zoomOut() throws RemoteException {
        Parcel reply = zzJ(2, zza());
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }


    @Override
    public final IObjectWrapper newLatLngZoom(LatLng latLng, float f) throws RemoteException {
        Parcel data = zza();
        // Parcel values are read back in sequence, so the LatLng must stay ahead of f.
        zzc.zze(data, latLng);
        data.writeFloat(f);
        Parcel reply = zzJ(9, data);
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }


    @Override
    public final IObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int i) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, latLngBounds);
        // This uses the same sequential layout as newLatLngZoom: the LatLngBounds first, then the
        // int i.
        data.writeInt(i);
        Parcel reply = zzJ(10, data);
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }
}
