/*
 * Static wrappers that forward their arguments unchanged to platform window-insets,
 * insets-animation and SDK-extension APIs. All of these calls need API level 30 or later.
 */
package compat;

import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class InsetsCompat {

    public static void reserved(){
        // Intentionally empty.
    }

    public static WindowInsetsAnimation.Bounds createBounds(final Insets lowerBound, final Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }
    public static WindowInsetsAnimation createAnimation(int typeMask, final Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }
    public static void setInsets(WindowInsets.Builder builder, int typeMask, final Insets insets) {
        builder.setInsets(typeMask, insets);
    }
    public static int getExtensionVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }

    public static void setSystemBarsAppearance(WindowInsetsController controller) {
        // Passing 0 as both the appearance and the mask changes no flags, because only bits set in
        // the mask are applied.
        controller.setSystemBarsAppearance(0,0);
    }
}
