/*
 * Enables the continue button of the usage-area screen and restores its alpha to fully opaque as
 * soon as any radio option is checked. Which option was picked is not inspected, so every later
 * change repeats the same harmless enabling.
 */
package app.splash;

import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elsadex.instaxsquarelink.ui.startup.UsageAreaSelectionActivity;

public final class UsageAreaCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final UsageAreaSelectionActivity activity;

    public UsageAreaCheckListener(UsageAreaSelectionActivity ckact) {
        this.activity = ckact;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        int n = UsageAreaSelectionActivity.initialState;

        ((RelativeLayout) this.activity.getBinding().continueLayout).setEnabled(true);
        ((RelativeLayout) this.activity.getBinding().continueLayout).setAlpha(1.0F);
    }
}
