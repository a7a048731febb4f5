/*
 * Wraps a Kotlin no-argument function so it can be handed on as another Function0, tagged with an
 * integer variant. Invoking it always runs the wrapped action exactly once and returns Unit,
 * whatever the variant.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.media.MediaActionSound;

import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity;
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity;
import com.elsadex.instaxsquarelink.ui.weldevikCamera.CameraActivity;
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity;
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity;

public final class ActivityActionCallback implements Function0 {
    /**
     * Chooses the switch branch in invoke; values outside 0 to 6 fall to the default branch, which
     * runs the action the same way.
     */
    public final int variant;
    /**
     * Called on every invoke; its own return value is discarded and Unit is returned instead.
     */
    public final Function0 action;

    public ActivityActionCallback(int i, Function0 function0) {
        this.variant = i;
        this.action = function0;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Function0 function0 = this.action;
        // Branches 0 to 4 first read a static member of a particular activity class; every branch
        // then runs the action and returns the same Unit.
        switch (this.variant) {
            case 0: {
                int requestCode = DynamicLinkDownloaderActivity.requestCode;
                function0.invoke();
                return unit;
            }
            case 1: {
                MediaActionSound shutterSound = CameraActivity.Companion.getShutterSound();
                function0.invoke();
                return unit;
            }
            case 2: {
                ImageHistoryPreviewActivity.Companion historyPreview = ImageHistoryPreviewActivity.Companion;
                function0.invoke();
                return unit;
            }
            case 3: {
                boolean isStarted = SplashActivity.isStarted;
                function0.invoke();
                return unit;
            }
            case 4: {
                ArScannerActivity.Companion scanner = ArScannerActivity.Companion;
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
