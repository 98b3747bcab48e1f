/*
 * Base for camera-idle callbacks: it hands the IOnCameraIdleListener descriptor to its superclass
 * and maps incoming call code 1 to onCameraIdle, which subclasses supply.
 */
package app.maps.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;

public abstract class CameraIdleListenerStub extends zzb implements OnCameraIdleListener {
    public CameraIdleListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    protected final boolean zza(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Any other code is left unhandled, and nothing is written to parcel2.
        if (i != 1) {
            return false;
        }
        onCameraIdle();
        parcel2.writeNoException();
        return true;
    }
}
