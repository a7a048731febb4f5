// Stand-in for wseemann's FFmpegMediaMetadataRetriever (its native FFmpeg build is not served): hands on to android.media.MediaMetadataRetriever.
package wseemann.media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.io.UncheckedIOException;

public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_DURATION = "duration";
    public static final int OPTION_CLOSEST_SYNC = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
    public static final int OPTION_CLOSEST = MediaMetadataRetriever.OPTION_CLOSEST;

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(Context context, Uri uri) throws IllegalArgumentException {
        retriever.setDataSource(context, uri);
    }

    /** The value for an FFmpeg metadata key, or null when the source has none. */
    public String extractMetadata(String key) {
        if (METADATA_KEY_DURATION.equals(key)) {
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        return null;
    }

    /** The frame nearest [timeUs] (microseconds), scaled to fit width x height; null when none. */
    public android.graphics.Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        return retriever.getScaledFrameAtTime(timeUs, option, width, height);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
