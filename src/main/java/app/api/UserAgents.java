/*
 * Fixed user agent naming the app build, device maker, model and Android release.
 */
package app.api;

import android.os.Build;

public abstract class UserAgents {
    public static final String userAgent = "SquareLink/1.6.0(56) (" + Build.MANUFACTURER + " " + Build.MODEL + "; " +
            "Android " + Build.VERSION.RELEASE + ")";
}
