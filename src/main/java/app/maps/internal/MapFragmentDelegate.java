/*
 * Declares the calls a map fragment delegate takes, named after the Android fragment lifecycle,
 * plus getMapAsync. Instances come from MapsInitializer2.createMapFragmentDelegate. getMapAsync
 * takes an OnMapReadyCallback2, which can be a MapReadyCallbackStub subclass that receives the
 * GoogleMapDelegate.
 */
package app.maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import javax.annotation.Nullable;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface MapFragmentDelegate extends IInterface {
    void onCreate(Bundle savedInstanceState) throws RemoteException;
    /**
     * The two inputs other than the Bundle, and the result, are opaque IObjectWrapper values.
     */
    IObjectWrapper onCreateView(IObjectWrapper inflaterWrapper, IObjectWrapper containerWrapper, Bundle savedInstanceState) throws RemoteException;
    void onInflate(IObjectWrapper objectWrapper, @Nullable GoogleMapOptions options, Bundle savedInstanceState) throws RemoteException;
    void onSaveInstanceState(Bundle outState) throws RemoteException;
    void onStart() throws RemoteException;
    void onStop() throws RemoteException;
    void getMapAsync(OnMapReadyCallback2 onMapReadyCallback) throws RemoteException;
    void onResume() throws RemoteException;
    void onDestroyView() throws RemoteException;
    void onDestroy() throws RemoteException;
    void onPause() throws RemoteException;
    void onLowMemory() throws RemoteException;
}
