package app.sidechannel;

import android.os.IInterface;

/**
 * DESCRIPTOR is the token written first into each parcel, so both ends must use the same string.
 */
public interface NotificationSideChannel extends IInterface {
    // Written with '$' in place of '.' and restored at runtime
    String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');
}
