package app.jalnetec.state;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Class which holds static wrappers around newer package manager,
 * intent and back navigation APIs.
 */
public abstract class BackCompat {
    /**
     * Builds the flags object used when resolving intents,
     * matching default activities only.
     */
    public static PackageManager.ResolveInfoFlags createResolveInfoFlags() {
        // ResolveInfoFlags needs API 33; older releases take plain int flags instead.
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Casts the given object to a back invoked callback.
     */
    public static OnBackInvokedCallback toBackCallback(Object object) {
        // Throws ClassCastException unless object already implements OnBackInvokedCallback.
        return (OnBackInvokedCallback) object;
    }

    /**
     * Retrieves the client callback messenger from the intent extras.
     */
    public static Object getClientMessenger(Intent intent) {
        // Returns null when the extra is absent; this typed overload needs API 33.
        return intent.getParcelableExtra(
                "ClientCallbackMessenger",
                Messenger.class);
    }

    /**
     * Registers a back invoked callback with priority 1000000.
     */
    public static void registerBackCallback(
            OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // 1000000 is PRIORITY_OVERLAY, so this callback is offered back events before
        // default-priority callbacks.
        dispatcher.registerOnBackInvokedCallback(1000000, callback);
    }
}
