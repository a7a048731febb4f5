/*
 * Timer task that forwards each tick to the activity's UI thread by posting a TopScreenRunnable,
 * since TimerTask.run executes on the timer's own background thread.
 */
package app.topscreen;

import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity;

import java.util.TimerTask;

public final class UiRefreshTask extends TimerTask {
    public final TopScreenActivity activity;

    public UiRefreshTask(TopScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TopScreenActivity activity = this.activity;
        activity.runOnUiThread(new TopScreenRunnable(activity, 3));
    }
}
