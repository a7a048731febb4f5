/*
 * Binder proxy that registers a callback with the remote service by writing the interface token
 * and the callback's binder, then sending one-way transaction 1.
 */
package app.zallevio;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** @noinspection ALL*/
public final class ZalleVioRestrictionsProxy implements ZalleVioRestrictionsService {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void registerCallback(ZalleVioCallback callback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(DESCRIPTOR);
            parcel.writeStrongInterface(callback);
            remote.transact(1, parcel, null, 1);
        } finally {
            // The parcel is recycled even when transact throws.
            parcel.recycle();
        }
    }
}
