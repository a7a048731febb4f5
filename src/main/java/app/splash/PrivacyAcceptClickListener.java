/*
 * Handles a click on the privacy-policy screen and branches on the mode fixed at construction.
 * Mode 0 turns analytics on, starts the loader, sets up analytics from the stored preference, and
 * posts a task to the main thread one second later. Any other mode turns analytics off. Both
 * branches end by asking the activity to move on from the screen.
 */
package app.splash;

import core.AppContext;

import analytics.WeldevikAnalytics;

import app.bridge.BridgeTask;

import app.settings.AppHelper;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elsadex.instaxsquarelink.ui.startup.PrivacyPolicyActivity;

public final class PrivacyAcceptClickListener implements View.OnClickListener {
    public final int mode;
    public final PrivacyPolicyActivity activity;

    public PrivacyAcceptClickListener(PrivacyPolicyActivity activity,int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PrivacyPolicyActivity activity = this.activity;
        switch (mode) {
            case 0:
                int i = PrivacyPolicyActivity.INITIAL_VALUE;
                AppContext.getPreferences().setAnalyticsEnabled(true);
                AppHelper.getLoaderInstance().start(activity);
                AppHelper.getLoaderInstance();
                // The flag is read back from preferences, so setup receives the value just written
                // above, which is true.
                WeldevikAnalytics.getInstance().setup(activity, AppContext.getPreferences().isAnalyticsEnabled());
                new Handler(Looper.getMainLooper()).postDelayed(new BridgeTask(activity, 23), 1000L);
                activity.navigateAfterAccept();
                break;
            default:
                int i2 = PrivacyPolicyActivity.INITIAL_VALUE;
                AppContext.getPreferences().setAnalyticsEnabled(false);
                activity.navigateAfterAccept();
                break;
        }
    }
}
