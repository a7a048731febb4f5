/*
 * Runnable that does one of four small actions chosen by kind: sending an analytics event, calling
 * a static method on the alarm scheduler receiver, doing nothing, or writing a camera debug log.
 * Kind 3 and any value outside 0 to 2 write the log.
 */
package app.device.connection;

import android.util.Log;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import analytics.UsageAnalytics;

import kotlin.Lazy;
import app.settings.AppHelper;

public final class StartupTask implements Runnable {
    // Selects which task run() performs.
    public final int kind;

    private final void trackConsent() {
        Lazy<?> lazyInstance = UsageAnalytics.lazyInstance;
        // Sends the event "yes" through the instance returned by AppHelper.getLoaderInstance().
        AppHelper.getLoaderInstance().trackEvent("yes");
    }

    private final void doNothing() {
    }

    private final void runAlarmReceiver() {
        AlarmManagerSchedulerBroadcastReceiver.a();
    }

    private final void logFlashModeDisabled() {
        // Logs at debug level under the Camera2CapturePipeline tag.
        Log.d("Camera2CapturePipeline", "enableExternalFlashAeMode disabled");
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                trackConsent();
                return;
            case 1:
                runAlarmReceiver();
                return;
            case 2:
                doNothing();
                return;
            default:
                logFlashModeDisabled();
                return;
        }
    }

    public StartupTask(int i) {
        this.kind = i;
    }
}
