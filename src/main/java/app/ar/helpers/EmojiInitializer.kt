/*
 * Acts both as a Glide model-loader factory for Uri inputs and as an EmojiCompat metadata loader.
 * The type field picks which MediaStore loader build returns. load queues one DispatchRunnable,
 * which receives this object, the callback and the executor, on a background executor.
 */
package app.ar.helpers

import android.content.Context
import android.net.Uri
import androidx.emoji2.text.EmojiCompat
import com.bumptech.glide.load.model.MediaStoreFileLoader
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.MediaStoreImageThumbLoader
import com.bumptech.glide.load.model.stream.MediaStoreVideoThumbLoader
import app.crop.DispatchRunnable
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class EmojiInitializer : EmojiCompat.MetadataRepoLoader, ModelLoaderFactory<Uri, Any> {
    val type: Int
    val context: Context

    constructor(context: Context, type: Int) {
        this.type = type
        // Only type 3 keeps the context as given; any other type stores its application context.
        this.context = when (type) {
            3 -> context
            else -> context.applicationContext
        }
    }

    /**
     * The boolean is unused; this constructor stores the context unchanged for every type.
     */
    constructor(context: Context, type: Int, mo: Boolean) {
        this.type = type
        this.context = context
    }

    @Suppress("UNCHECKED_CAST")
    override fun build(factory: MultiModelLoaderFactory): ModelLoader<Uri, Any> {
        // Type 5 gives image thumbnails and 6 gives video thumbnails; anything else falls back to
        // the file loader.
        return when (type) {
            5 -> MediaStoreImageThumbLoader(context) as ModelLoader<Uri, Any>
            6 -> MediaStoreVideoThumbLoader(context) as ModelLoader<Uri, Any>
            else -> MediaStoreFileLoader(context) as ModelLoader<Uri, Any>
        }
    }

    override fun teardown() = Unit

    override fun load(cpa: EmojiCompat.MetadataRepoLoaderCallback) {
        val weaponManager = androidx.emoji2.text.a_2("EmojiCompatInitializer", 0)

        // With no core threads, one maximum thread and an unbounded deque, tasks run one at a time
        // on a single thread that ends after 15 idle seconds.
        val twinTree = ThreadPoolExecutor(
            0,
            1,
            (15).toLong(), TimeUnit.SECONDS,
            LinkedBlockingDeque(),
            weaponManager
        )
        (twinTree).allowCoreThreadTimeOut(true)
        twinTree.execute(DispatchRunnable(this, 14, cpa, twinTree))
    }
}
