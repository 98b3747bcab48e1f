/*
 * Declares the calls a map delegate accepts: adding circles and markers; moving, animating or
 * stopping the camera; reading camera position, projection and UI settings; and registering
 * listeners. A GoogleMapDelegate reaches client code through OnMapReadyCallback2.onMapReady. Each
 * listener setter takes an interface that a Stub class in this package implements.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.maps.model.CameraPosition;

import javax.annotation.Nullable;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

public interface GoogleMapDelegate extends IInterface {
    zzl addCircle(CircleOptions circleOptions) throws RemoteException;
    /**
     * The returned zzaj handle is the same type that the marker and info-window listeners receive.
     */
    zzaj addMarker(MarkerOptions markerOptions) throws RemoteException;
    /**
     * cameraUpdate is an IObjectWrapper of the kind CameraUpdateFactory2 returns. callback is
     * nullable when no completion notice is wanted.
     */
    void animateCamera(IObjectWrapper cameraUpdate, int i, @Nullable zzd callback) throws RemoteException;
    CameraPosition getCameraPosition() throws RemoteException;
    ProjectionDelegate getProjection() throws RemoteException;
    UiSettingsDelegate getUiSettings() throws RemoteException;
    /**
     * Unlike animateCamera, this takes only the update, with no int and no callback.
     */
    void moveCamera(IObjectWrapper cameraUpdate) throws RemoteException;
    boolean removeOverlay(@Nullable MapStyleOptions overlay) throws RemoteException;
    /**
     * Requests to the adapter arrive through InfoWindowAdapterStub, as codes 1 and 2.
     */
    void setInfoWindowAdapter(@Nullable InfoWindowAdapter infoWindowAdapter) throws RemoteException;
    void setMapType(int i) throws RemoteException;
    void setMyLocationEnabled(boolean enabled) throws RemoteException;
    void setOnCameraIdleListener(@Nullable OnCameraIdleListener onCameraIdleListener) throws RemoteException;
    void setOnInfoWindowClickListener(@Nullable OnInfoWindowClickListener onInfoWindowClickListener) throws RemoteException;
    void setOnInfoWindowLongClickListener(@Nullable OnInfoWindowLongClickListener onInfoWindowLongClickListener) throws RemoteException;
    void setOnMapClickListener(@Nullable OnMapClickListener onMapClickListener) throws RemoteException;
    /**
     * MarkerClickListenerStub sends the boolean that the listener returns back to the caller as an
     * int.
     */
    void setOnMarkerClickListener(@Nullable OnMarkerClickListener onMarkerClickListener) throws RemoteException;
    void setOnMarkerDragListener(@Nullable OnMarkerDragListener onMarkerDragListener) throws RemoteException;
    void stopAnimation() throws RemoteException;
}
