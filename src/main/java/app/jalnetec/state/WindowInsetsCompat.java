package app.jalnetec.state;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.media.AudioAttributes;
import android.os.FileUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Class containing static methods which wrap newer platform APIs for window insets,
 * views, audio attributes and file copying.
 */
public abstract class WindowInsetsCompat {

    /**
     * Applies the system gesture insets to the given builder.
     * @param builder the insets builder instance to which the insets will be applied.
     * @param insets the system gesture insets.
     */
    public static void applySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        // Every method in this class calls a platform API added in Android 10 (API 29), so callers
        // must check the SDK level first.
        builder.setSystemGestureInsets(insets);
    }

    /**
     * Applies the mandatory system gesture insets to the given builder.
     * @param builder the insets builder instance to which the insets will be applied.
     * @param insets the mandatory system gesture insets.
     */
    public static void applyMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    /**
     * Applies the tappable element insets to the given builder.
     * @param builder the insets builder instance to which the insets will be applied.
     * @param insets the tappable element insets.
     */
    public static void applyTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    /**
     * Creates an empty {@link WindowInsets.Builder} instance.
     * @return A new empty builder instance to which insets can be applied.
     */
    public static WindowInsets.Builder newInsetsBuilder() {
        // An empty builder starts with no insets; only the types set on it afterwards have values.
        return new WindowInsets.Builder();
    }

    /**
     * Creates a {@link WindowInsets.Builder} instance initialised from existing insets.
     * @param source the existing insets instance from which the builder's initial state will be copied.
     * @return A new builder instance to which insets can be applied, starting from whatever is present
     * in the source instance.
     */
    public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets source) {
        return new WindowInsets.Builder(source);
    }

    /**
     * Sets the transition visibility of a view.
     * @param visibilityLevel the visibility to which the view's transition visibility will be set.
     * @param view Instance of the view whose visibility is modified.
     */
    public static void setTransitionVisibility(int visibilityLevel, View view) {
        // visibilityLevel takes View.VISIBLE, INVISIBLE or GONE.
        view.setTransitionVisibility(visibilityLevel);
    }

    /**
     * Configures the allowed capture policy of the audio attributes builder.
     */
    public static void setAllowedCapturePolicy(AudioAttributes.Builder builder, int audioCaptureLevel) {
        // audioCaptureLevel should be one of the AudioAttributes.ALLOW_CAPTURE_BY_* constants.
        builder.setAllowedCapturePolicy(audioCaptureLevel);
    }

    /**
     * Applies the system window insets to the given builder.
     * @param builder the insets builder instance to which the insets will be applied.
     * @param insets the system window insets.
     */
    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    /**
     * Saves the style attribute data which is set on the component.
     * @param layout Instance of the layout on which the style attributes will be saved.
     * @param context Context in which the style attributes are resolved.
     * @param styleableIds the styleable attribute ids.
     * @param attrs the attribute set.
     * @param array the resolved typed array.
     */
    public static void saveStyleableAttributes(
            CoordinatorLayout layout, Context context, int[] styleableIds, AttributeSet attrs, TypedArray array) {
        // coordinatorLayoutStyle is the default style attribute
        layout.saveAttributeDataForStyleable(
                context, styleableIds,
                attrs, array, com.elsadex.instaxsquarelink.R.attr.coordinatorLayoutStyle, 0);
    }

    /**
     * Copies the source stream into the sink using the platform's file utilities.
     */
    public static void copyStream(FileInputStream source, OutputStream sink) throws IOException {
        // This method closes neither stream; the caller keeps ownership of both.
        FileUtils.copy(source, sink);
    }

    /**
     * Applies the stable insets to the given builder.
     * @param builder The builder instance to which the insets will be applied.
     * @param insets The stable insets.
     */
    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }
}
