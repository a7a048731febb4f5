package media;

import android.app.Notification;
import android.support.v4.media.session.MediaSessionCompat;

import app.core.NotificationStyle;

import app.dispatch.BackgroundFilterEditor;

/**
 * Notification style that applies a media style with compact view actions and a media session token.
 */
public final class MediaStyleCompat extends NotificationStyle {

    /**
     * Indexes of the actions shown in compact view.
     */
    public int[] compactActions;


    public MediaSessionCompat.Token token;



    /**
     * Apply the style to the builder
     */
    @Override
    public final void apply(BackgroundFilterEditor builder) {
        // Either field may be null; applyToken then leaves that setting off.
        Notification.MediaStyle mStyle=MediaStyles.createMediaStyle();
        mStyle = MediaStyles.applyToken(mStyle,compactActions, token);
        // builder.builder must be a platform Notification.Builder for the cast to succeed.
        MediaStyles.setStyle((Notification.Builder) builder.builder,mStyle );

    }
}
