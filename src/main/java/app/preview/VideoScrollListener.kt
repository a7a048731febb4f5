/*
 * VideoScrollListener turns horizontal list scrolling into a video offset. When that offset strays
 * from the player position, it posts a task carrying the offset and pauses playback.
 */
package app.preview

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView
import databinding.ActivityBinding
import app.crop.DispatchRunnable
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imagepicker.VideoPreviewActivity
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class VideoScrollListener(val activity: VideoPreviewActivity, val holder: ActivityBinding) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // overoll keeps the running total of dx across calls, so the offset follows the total
        // scroll times helper.
        activity.overoll += dx
        val offset = Ref.FloatRef()
        offset.element = activity.overoll * activity.helper

        val isNotHolder = holder.imageView.drawable?.constantState != activity.getDrawable(R.drawable.ar_holder)?.constantState
        val player = activity.exoPlayer
        // both conditions are evaluated, as in a non-short-circuit "and"
        if (isNotHolder and (abs(player.currentPosition - offset.element) > 100.0f)) {
            val margin = 200L
            // The offset is capped 200 below videoDuration, so with a duration of 10000 an offset
            // of 9950 becomes 9800.
            if (offset.element >= activity.videoDuration - margin) {
                offset.element = (activity.videoDuration - margin).toFloat()
            }
            // Handler() with no argument posts to the current thread's looper.
            Handler().post(
                DispatchRunnable(
                    offset,
                    3,
                    activity,
                    holder
                )
            )

            if (activity.exoPlayer.playWhenReady) {
                activity.exoPlayer.playWhenReady = false
            }
        }
    }
}
