package app.texture

import android.graphics.SurfaceTexture
import android.view.TextureView
import app.barcode.Candidate
import app.barcode.TextureHost
import app.dispatch.DispatchHolder2
import com.bumptech.glide.e_2
import compat.ColorCompat
import futures.ConnectRunnable
import java.util.concurrent.Executor
import jp.co.elsadex.fontgenic.fragments.CameraPreviewFragment

/**
 * One listener type shared by several owners. kind decides the behaviour and the type target is
 * cast to: 0 is TextureViewHolder, 1 is CameraPreviewFragment, and any other value is TextureHost.
 */
class TextureListener(
    val target: Any,
    val kind: Int
) : TextureView.SurfaceTextureListener {

    private fun onTextureReleased(surface: SurfaceTexture) {}

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // For other kinds, availability is handled as a size change, so the host also receives its
        // first size.
        when (kind) {
            0 -> {
                e_2.g(
                    "TextureViewImpl",
                    "SurfaceTexture available. Size: ${width}x$height"
                )

                val holder = (target as TextureViewHolder)
                holder.surfaceTexture = surface
                // While a releaseFuture is outstanding, the request's surface is closed instead of
                // being provided.
                if (holder.releaseFuture != null) {
                    e_2.g("TextureViewImpl", "Surface invalidated ${holder.surfaceRequest}")
                    holder.surfaceRequest.surface.close()
                } else {
                    holder.provideSurface()
                }
            }
            1 -> {
                val fragment = (target as CameraPreviewFragment)
                // The camera is opened only while the fragment is resumed.
                if (fragment.isResumed()) {
                    fragment.openCamera()
                }
            }
            else -> this.onSurfaceTextureSizeChanged(surface, width, height)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        when (kind) {
            0 -> e_2.g("TextureViewImpl", "SurfaceTexture size changed: ${width}x$height")
            1 -> {}
            else -> {
                val size = Candidate(width, height)
                val host = target as TextureHost
                host.viewSize = size
                host.updateLayout()
            }
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        when (kind) {
            0 -> {
                val holder = target as TextureViewHolder
                holder.surfaceTexture = null

                val future = holder.releaseFuture
                // Returning false keeps TextureView from releasing the SurfaceTexture itself. It
                // is kept in detachedSurfaceTexture and passed to a listener that runs on the main
                // executor once the future completes. Returning true lets TextureView release it
                // now.
                return if (future != null) {
                    val listener = DispatchHolder2(this, surface, 10)
                    val mainExecutor: Executor = ColorCompat.getMainExecutor(holder.parentView.context)
                    future.addListener(ConnectRunnable(future, listener, 0), mainExecutor)
                    holder.detachedSurfaceTexture = surface
                    false
                } else {
                    e_2.g("TextureViewImpl", "SurfaceTexture about to be destroyed")
                    true
                }
            }
            // Kinds other than 0 always return false, so TextureView never releases the texture
            // for them.
            1 -> return false
            else -> return false
        }
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        when (kind) {
            0 -> {
                val holder = target as TextureViewHolder
                // getAndSet(null) hands the completer out at most once, so only the first frame
                // after it is set completes it.
                val completer = holder.nextFrameCompleter.getAndSet(null) as androidx.concurrent.futures.k_2?
                if (completer != null) {
                    completer.a(null)
                }
            }
            1 -> {}
            else -> {}
        }
    }
}
