/*
 * Declares the entry calls that produce a MapFragmentDelegate, a CameraUpdateFactory2 and a zzi.
 * It also reports an int version and accepts two initialize calls, each given a wrapped object and
 * an int.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzi;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface MapsInitializer2 extends IInterface {
    MapFragmentDelegate createMapFragmentDelegate(IObjectWrapper objectWrapper) throws RemoteException;
    int getVersion() throws RemoteException;
    CameraUpdateFactory2 getCameraUpdateFactory() throws RemoteException;
    zzi getBitmapDescriptorFactory() throws RemoteException;
    void initialize(IObjectWrapper objectWrapper, int i) throws RemoteException;
    void initializeRenderer(IObjectWrapper objectWrapper, int i) throws RemoteException;
}
