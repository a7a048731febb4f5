/*
 * Countdown that turns elapsed time into a percentage and writes it under a message in a TextView
 * every second, then shows 100 when finished. The number sits between two string resources in the
 * text.
 */
package app.device.connection;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

public final class ProgressCountDownTimer extends CountDownTimer {
    public final String message;
    public final Activity activity;
    public final TextView textView;
    public final float totalTime;
    // Percentage points gained per elapsed second.
    public final float percentPerSecond;

    @Override // android.os.CountDownTimer
    public void onFinish() {
        Activity activity = this.activity;
        String string = activity.getString(2131952278);
        String string2 = activity.getString(2131952152);
        this.textView.setText(this.message + "\n\n " + string + " 100" + string2);
    }

    @Override // android.os.CountDownTimer
    public void onTick(long j) {
        // For example, f = 10000 gives totalTime 10 and percentPerSecond 10; with j = 7400 ms
        // left, j / 1000 is 7, so the text shows (10 - 7) * 10 = 30. The integer division makes
        // the percentage rise in whole-second steps.
        int i = (int) ((this.totalTime - ((float) (j / 1000))) * this.percentPerSecond);
        Activity activity = this.activity;
        String string = activity.getString(2131952278);
        String string2 = activity.getString(2131952152);
        this.textView.setText(this.message + "\n\n " + string + " " + i + string2);
    }

    /**
     * f is the duration in milliseconds used for the percentage, and j is the real countdown
     * length. If f is 0, percentPerSecond becomes infinite.
     */
    public ProgressCountDownTimer(float f, TextView textView, String str, Activity activity, long j) {
        // Ticks every 1000 ms, which matches the per-second rate used in onTick.
        super(j, 1000L);
        this.textView = textView;
        this.message = str;
        this.activity = activity;
        float f2 = f / 1000;
        this.totalTime = f2;
        this.percentPerSecond = 100 / f2;
    }
}
