package app.camera.listeners

import app.bridge.DispatchRunnable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.elsadex.instaxsquarelink.ui.weldevikCamera.CameraActivity

/**
 * Follows the self-timer's countdown animation. Once it is shown it plays once, and a worker
 * waits for its end to take the photo.
 */
class CounterGifListener(val activity: CameraActivity, val kind: Int) : RequestListener<GifDrawable> {

    override fun onResourceReady(
        resource: GifDrawable,
        model: Any,
        target: Target<GifDrawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        resource.setLoopCount(1)
        Thread(DispatchRunnable(activity, resource, 21)).start()
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<GifDrawable>,
        isFirstResource: Boolean,
    ): Boolean = false
}
