/*
 * Click handler for the AR scanner overlay; both modes hide the overlay first. Mode 0 calls
 * onCaptureClicked directly on API 31 and later, and otherwise requests write-storage permission
 * with an ArScannerActionTask of kind 2. Any other mode is throttled by isClickAllowed(1600) and
 * requests audio-recording permission with a task of kind 1.
 */
package app.selvatia;

import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import app.jalnetec.ui.UiUtils;
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity;
import databinding.ArScanBinding;

public final class ArScannerClickListener implements View.OnClickListener {
    public final int mode;
    public final ArScanBinding binding;
    public final ArScannerActivity activity;
    public ArScannerClickListener(ArScanBinding binding, ArScannerActivity activity, int mode) {
        this.mode = mode;
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(mode) {
            case 0:
                ((FrameLayout) binding.overlay).setVisibility(8);
                if (Build.VERSION.SDK_INT >= 31) {
                    activity.onCaptureClicked();
                } else {
                    ArScannerActionTask storageTask = new ArScannerActionTask(activity, 2);
                    UiUtils.requestPermission(storageTask, activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                }
                break;
            default:
                ((FrameLayout) binding.overlay).setVisibility(8);
                // Unlike mode 0, this branch is throttled, and a click it rejects still hides the
                // overlay.
                if(activity.isClickAllowed(1600)) {
                    ArScannerActionTask audioTask = new ArScannerActionTask(activity, 1);
                    UiUtils.requestPermission(audioTask, activity, "android.permission.RECORD_AUDIO");
                }
                break;
        }
    }
}
