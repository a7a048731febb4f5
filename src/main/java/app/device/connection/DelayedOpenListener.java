/*
 * Dialog click listener that, for whichever button is pressed, posts a TaskRunnable built from the
 * stored navigator, activity, title and message to the main thread after 100 ms. The button index
 * is ignored, and onClick itself does nothing else.
 */
package app.device.connection;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.FilterListener;
import app.sorting.TaskRunnable;

public final class DelayedOpenListener implements DialogInterface.OnClickListener {
    public final FilterListener navigator;
    public final String message;
    public final Activity pickerActivity;
    public final String title;

    /**
     * The arguments are listener, activity, title and message; each is passed on unchanged to the
     * TaskRunnable.
     */
    public DelayedOpenListener(FilterListener filterListener, Activity activity, String str, String str2) {
        this.navigator = filterListener;
        this.pickerActivity = activity;
        this.title = str;
        this.message = str2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        FilterListener filterListener = this.navigator;
        Activity activity = this.pickerActivity;
        String str = this.title;
        String str2 = this.message;
        new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(filterListener, activity, str, str2), 100L);
    }
}
