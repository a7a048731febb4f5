// Stand-in for OpenCV's Android loader org.opencv.android.OpenCVLoader: loads the org.openpnp OpenCV 4.9 natives (Linux x86_64 / ARMv8) instead of the Android build.
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {

    /** True when the OpenCV natives are loaded (or already were). */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Log.e("OpenCV/StaticHelper", "OpenCV error: Cannot load native library", e);
            return false;
        }
    }
}
