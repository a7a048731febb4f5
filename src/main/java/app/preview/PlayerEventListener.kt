package app.preview

import android.os.Handler
import android.os.Looper
import android.view.View
import app.bridge.DispatchRunnable
import com.elsadex.instaxsquarelink.ui.imagepicker.VideoPreviewActivity
import com.google.android.exoplayer2.Player

/**
 * Follows the preview's player: hides the loading bar once the video is ready and, while it
 * plays, refreshes the time label and the strip position every 100 ms.
 */
class PlayerEventListener(val activity: VideoPreviewActivity) : Player.Listener {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            DispatchRunnable(activity, activity.binding, 19).run()
            if (activity.exoPlayer.isPlaying) handler.postDelayed(this, 100)
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            activity.binding.progressBar.visibility = View.GONE
            handler.post(tick)
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        handler.removeCallbacks(tick)
        handler.post(tick)
    }
}
