/*
 * Runs one of several jobs against the image editor activity, picked by the action id given at
 * construction, so a single Runnable type can be posted for different work.
 */
package app.imageeditor.ui;

import androidx.fragment.app.FragmentManager;

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity;

public final class ActivityRunnable implements Runnable {
    public final int actionId;
    public final ImageEditorActivity activity;

    public ActivityRunnable(ImageEditorActivity imageEditorActivity, int i) {
        this.actionId = i;
        this.activity = imageEditorActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.actionId) {
            case 0:
                boolean z = ImageEditorActivity.finishOnResume;
                // Action 0 puts the editing UI back through the activity.
                this.activity.restoreEditUi();
                return;
            case 1:
                boolean z2 = ImageEditorActivity.finishOnResume;
                FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
                supportFragmentManager.getClass();
                // Action 1 begins and commits a transaction with no operations added.
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, where a plain commit would throw.
                supportFragmentManager.beginTransaction().commitAllowingStateLoss();
                return;
            default:
                this.activity.getClass();
                return;
        }
    }
}
