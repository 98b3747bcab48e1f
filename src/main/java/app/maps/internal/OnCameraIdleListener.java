/*
 * Single void callback, onCameraIdle, implemented by CameraIdleListenerStub subclasses.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnCameraIdleListener extends IInterface {
    void onCameraIdle() throws RemoteException;
}
