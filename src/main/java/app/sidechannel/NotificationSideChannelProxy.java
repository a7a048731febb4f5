/*
 * Binder proxy that sends a notification to a remote side channel as transaction 1, writing the
 * interface token, package name, id, a null string and the notification's parcel data.
 */
package app.sidechannel;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** @noinspection ALL*/
public final class NotificationSideChannelProxy implements NotificationSideChannel {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final void sendNotification(String packageName, int id, Notification notification) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(DESCRIPTOR);
            parcel.writeString(packageName);
            parcel.writeInt(id);
            parcel.writeString(null);
            // Marks the notification as present before its contents follow.
            parcel.writeInt(1);
            notification.writeToParcel(parcel, 0);
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed.
            remote.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
