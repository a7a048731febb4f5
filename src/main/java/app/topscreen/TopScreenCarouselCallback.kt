/*
 * Handles two carousel events for the top screen activity. Kind 0 takes a clicked page index; any
 * other kind takes the remote carousel list and starts loading its images.
 */
package app.topscreen

import android.net.Uri
import com.bumptech.glide.Glide
import com.elsadex.instaxsquarelink.ui.topscreen.RemoteCarouselDataModel
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import kotlin.jvm.internal.Ref

class TopScreenCarouselCallback(private val activity: TopScreenActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                activity.currentPage = p1 as Int
                activity.onCarouselItemClick()
            }
            else -> {
                val imageUrls = p1 as List<*>
                // One counter and one ImageLoadListener are shared by every request, so the
                // carousel is rebuilt only after all images report ready.
                val counter = Ref.IntRef()
                
                val imageLoadListener = ImageLoadListener(counter, imageUrls.size, activity, imageUrls)
                
                // Glide.with() throws for a destroyed activity, so in that case no requests start
                // and the carousel stays as it is.
                if (!activity.isDestroyed) {
                    val glideManager = Glide.with(activity)
                    
                    imageUrls.forEach { item ->
                        val model = item as RemoteCarouselDataModel
                        // submit() loads each image at no more than 1280 by 1280 into Glide's
                        // caches without a view; the listener handles the rest.
                        glideManager.load(Uri.parse(model.image))
                            .override(1280, 1280)
                            .listener(imageLoadListener)
                            .submit()
                    }
                }
            }
        }
    }
}
