/*
 * Static helpers that build a platform Notification.MediaStyle from support-library inputs and
 * attach it to a notification builder.
 */
package media;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

public abstract class MediaStyles {

    public static Notification.MediaStyle createMediaStyle() {
        return new Notification.MediaStyle();
    }

    /**
     * A null argument leaves its part of the style unchanged. The compat token's getToken result
     * is cast to the platform MediaSession.Token, so the token must wrap one or a
     * ClassCastException follows. The same style object is returned, which allows chaining.
     */
    public static Notification.MediaStyle applyToken(Notification.MediaStyle mStyle,
                                              int[] compactActions, MediaSessionCompat.Token token
    ) {
        if (compactActions != null) {
            mStyle.setShowActionsInCompactView(compactActions);
        }
        if (token != null) {
            mStyle.setMediaSession((MediaSession.Token) token.getToken());
        }
        return mStyle;
    }

    /**
     * Varargs form that sets the compact-view action indexes directly on the style.
     */
    public static void MediaStyle(Notification.MediaStyle activity2,final int ...compactActions) {
        activity2.setShowActionsInCompactView(compactActions);
    }

    public static void setMediaSession(final Notification.MediaStyle activity2, final MediaSession.Token sessionToken) {
        activity2.setMediaSession(sessionToken);
    }

    public static void setStyle(Notification.Builder notificationBuilder, Notification.MediaStyle style) {
       notificationBuilder.setStyle(style);
    }


}
