package app.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.dynamic.WrappedObject;

/**
 * Sending side for camera updates. Transaction codes 1, 2, 9 and 10 must match the receiving
 * interface, or calls reach the wrong method.
 */
public final class CameraUpdateFactoryProxy extends zza implements CameraUpdateFactory2 {
    CameraUpdateFactoryProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final WrappedObject zoomIn() throws RemoteException {
        // The reply is recycled only after its binder has been read, since reading a recycled
        // parcel is invalid.
        Parcel reply = zzH(1, zza());
        WrappedObject wrapper = WrappedObject.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }


    @Override
    public final WrappedObject zoomOut() throws RemoteException {
        Parcel reply = zzH(2, zza());
        WrappedObject wrapper = WrappedObject.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }


    @Override
    public final WrappedObject newLatLngZoom(LatLng latLng, float f) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, latLng);
        // Write order is fixed: LatLng first, then the zoom float. The receiver reads in the same
        // order.
        data.writeFloat(f);
        Parcel reply = zzH(9, data);
        WrappedObject wrapper = WrappedObject.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }


    @Override
    public final WrappedObject newLatLngBounds(LatLngBounds latLngBounds, int i) throws RemoteException {
        Parcel data = zza();
        zzc.zze(data, latLngBounds);
        // The int follows the bounds, matching the order the receiver reads them in.
        data.writeInt(i);
        Parcel reply = zzH(10, data);
        WrappedObject wrapper = WrappedObject.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }
}
