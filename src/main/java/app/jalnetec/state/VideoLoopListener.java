/*
 * Restarts the held VideoView whenever its MediaPlayer reports completion, so the clip replays
 * after each finish.
 */
package app.jalnetec.state;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class VideoLoopListener implements MediaPlayer.OnCompletionListener {
    public final VideoView video;

    public VideoLoopListener(VideoView videoView) {
        this.video = videoView;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.video.start();
    }
}
