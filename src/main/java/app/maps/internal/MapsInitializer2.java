package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzi;

import app.dynamic.WrappedObject;

/**
 * Binder interface whose methods hand out further delegates. Every call crosses a process boundary
 * and can fail with RemoteException.
 */
public interface MapsInitializer2 extends IInterface {
    MapFragmentDelegate createMapFragmentDelegate(WrappedObject objectWrapper) throws RemoteException;
    int getVersion() throws RemoteException;
    CameraUpdateFactory2 getCameraUpdateFactory() throws RemoteException;
    zzi getBitmapDescriptorFactory() throws RemoteException;
    void initialize(WrappedObject objectWrapper, int i) throws RemoteException;
    void initializeRenderer(WrappedObject objectWrapper, int i) throws RemoteException;
}
