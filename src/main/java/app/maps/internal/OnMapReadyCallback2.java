/*
 * Receives the GoogleMapDelegate, possibly null, that MapReadyCallbackStub decodes.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnMapReadyCallback2 extends IInterface {
    void onMapReady(GoogleMapDelegate googleMapDelegate) throws RemoteException;
}
