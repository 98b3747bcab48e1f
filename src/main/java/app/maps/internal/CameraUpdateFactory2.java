package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.dynamic.WrappedObject;

/**
 * Each method returns an opaque WrappedObject camera update, meant for moveCamera or animateCamera
 * on GoogleMapDelegate.
 */
public interface CameraUpdateFactory2 extends IInterface {

    WrappedObject zoomIn() throws RemoteException;

    WrappedObject zoomOut() throws RemoteException;

    WrappedObject newLatLngZoom(LatLng latLng, float f) throws RemoteException;

    WrappedObject newLatLngBounds(LatLngBounds latLngBounds, int i) throws RemoteException;
}
