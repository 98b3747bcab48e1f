package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import app.maps.model.MapVisibleRegion;

/**
 * Reads the map's current visible region across the binder.
 */
public interface ProjectionDelegate extends IInterface {
    MapVisibleRegion getVisibleRegion() throws RemoteException;
}
