/*
 * Glide listener shared by all carousel image requests. It counts loaded images in a shared IntRef
 * and, once the count reaches the number of models, rebuilds the activity's carousel list and
 * refreshes the screen on the UI thread. Failed loads return false without adding to the count.
 */
package app.topscreen

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.elsadex.instaxsquarelink.ui.topscreen.RemoteCarouselDataModel
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import kotlin.jvm.internal.Ref

class ImageLoadListener(private val counter: Ref.IntRef, private val expectedCount: Int, private val activity: TopScreenActivity, private val models: List<*>) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, i: Any?, p2: Target<Drawable>, p3: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(
        p1: Drawable,
        p2: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isPreloaded: Boolean
    ): Boolean {
        counter.element += 1
        // With 3 models, the third ready image makes the count 3. Only that callback drops the
        // list's last item, appends one REMOTE_CONFIG card per model and adds the print history
        // item.
        if (counter.element >= expectedCount) {
            activity.carouselItems.removeAt(activity.carouselItems.lastIndex)
            for (i in models as List<RemoteCarouselDataModel>) {
                activity.carouselItems.add(CarouselItem(GuideType.REMOTE_CONFIG, 0, i, null))
            }
            activity.addPrintHistoryItem()
            // The runnable kind depends only on where the last counted image came from: memory or
            // disk cache picks kind 1, any other source picks kind 2.
            if (dataSource == DataSource.DATA_DISK_CACHE ||
                dataSource == DataSource.RESOURCE_DISK_CACHE ||
                dataSource == DataSource.MEMORY_CACHE) {
                activity.runOnUiThread(TopScreenRunnable(activity,1))
                return false
            } else {
                activity.runOnUiThread(TopScreenRunnable(activity,2))
            }
        }
        return false
    }
}
