package app.animation

import com.bumptech.glide.load.resource.gif.GifDrawable

/**
 * The splash GIF while it plays once.
 */
class SplashAnimation(private val gif: GifDrawable) {
    val isPlaying: Boolean
        get() = gif.isRunning
}
