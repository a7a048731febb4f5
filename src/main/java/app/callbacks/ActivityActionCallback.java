package app.callbacks;

import android.media.MediaActionSound;

import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity;
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity;
import com.elsadex.instaxsquarelink.ui.weldevikCamera.CameraActivity;
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity;
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity;

/**
 * Wraps another callback. Every variant runs the wrapped action exactly once and returns the
 * shared unit value.
 */
public final class ActivityActionCallback implements V4.a_2 {
    public final int variant;
    public final V4.a_2 action;

    public ActivityActionCallback(int i, V4.a_2 function0) {
        this.variant = i;
        this.action = function0;
    }

    @Override
    public final Object invoke() {
        J4.i unit = J4.i.a;
        V4.a_2 function0 = this.action;
        // Variants 0 to 4 read one activity's static field first. Variants 5, 6 and any other
        // value go straight to the action.
        switch (this.variant) {
            case 0: {
                int requestCode = DynamicLinkDownloaderActivity.requestCode;
                function0.invoke();
                return unit;
            }
            case 1: {
                MediaActionSound shutterSound = CameraActivity.shutterSound;
                function0.invoke();
                return unit;
            }
            case 2: {
                boolean isOpen = ImageHistoryPreviewActivity.isOpen;
                function0.invoke();
                return unit;
            }
            case 3: {
                boolean isStarted = SplashActivity.isStarted;
                function0.invoke();
                return unit;
            }
            case 4: {
                int scanMode = ArScannerActivity.scanMode;
                function0.invoke();
                return unit;
            }
            case 5:
                function0.invoke();
                return unit;
            case 6:
                function0.invoke();
                return unit;
            default:
                function0.invoke();
                return unit;
        }
    }
}
