package imaging

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import app.animation.SplashAnimation
import app.jalnetec.tasks.TaskRunnable
import app.splash.SplashStartupTask
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity

/**
 * Load listener of the splash GIF (kind 1): the GIF plays once, and start-up goes on when it ends
 * (or at once when it cannot be loaded).
 */
class GifLoadListener(private val activity: SplashActivity, kind: Int) : RequestListener<GifDrawable> {

    override fun onResourceReady(
        resource: GifDrawable,
        model: Any,
        target: Target<GifDrawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        resource.setLoopCount(1)
        // The wait for the end of the animation runs off the main thread.
        Thread(TaskRunnable(SplashAnimation(resource), activity, 11)).start()
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
        Handler(Looper.getMainLooper()).post(SplashStartupTask(activity, 0))
        return false
    }
}
