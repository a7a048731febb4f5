package app.cache

import com.bumptech.glide.load.engine.DiskCacheStrategy

/** The Glide disk-cache strategies of the app's image loads. */
object CacheStrategy {
    /** Glide's default: decoded local images, downloaded data of remote ones. */
    @JvmField
    val DEFAULT_STRATEGY: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC

    @JvmField
    val STANDARD: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC

    /** Remote images: the downloaded data is kept, so each is fetched once. */
    @JvmField
    val REMOTE_BANNER: DiskCacheStrategy = DiskCacheStrategy.DATA

    /** Previews of files rewritten while editing: never cached on disk. */
    @JvmField
    val PREVIEW: DiskCacheStrategy = DiskCacheStrategy.NONE
}
