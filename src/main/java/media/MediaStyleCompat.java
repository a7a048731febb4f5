package media;

import android.app.Notification;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;


/**
 * Notification style that applies a media style with compact view actions and a media session token.
 */
public final class MediaStyleCompat extends NotificationCompat.Style {

    /**
     * Indexes of the actions shown in compact view.
     */
    public int[] compactActions;


    public MediaSessionCompat.Token token;



    /**
     * Apply the style to the builder
     */
    @Override
    public final void apply(NotificationBuilderWithBuilderAccessor builder) {
        // Either field may be null; applyToken then leaves that setting off.
        Notification.MediaStyle mStyle=MediaStyles.createMediaStyle();
        mStyle = MediaStyles.applyToken(mStyle,compactActions, token);
        MediaStyles.setStyle(builder.getBuilder(),mStyle );

    }
}
