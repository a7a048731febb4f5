package app.texture

import android.graphics.SurfaceTexture
import android.view.TextureView
import jp.co.elsadex.fontgenic.fragments.CameraPreviewFragment

/**
 * One listener type shared by several owners. kind decides the behaviour and the type target is
 * cast to: 0 is TextureViewHolder, 1 is CameraPreviewFragment, and any other value is TextureHost.
 * Kind 0 (CameraX's TextureViewImplementation) and the TextureHost kind (a camera preview's
 * auto-fit texture) were library listeners merged in by the minifier; the libraries keep their
 * own, so only kind 1 runs here and the others throw.
 */
class TextureListener(
    val target: Any,
    val kind: Int
) : TextureView.SurfaceTextureListener {

    private fun onTextureReleased(surface: SurfaceTexture) {}

    private fun libraryInternal(): Nothing =
        throw UnsupportedOperationException("CameraX/preview library internal (kind $kind)")

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // For other kinds, availability is handled as a size change, so the host also receives its
        // first size.
        when (kind) {
            0 -> libraryInternal()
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
            1 -> {}
            else -> libraryInternal()
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        when (kind) {
            0 -> libraryInternal()
            // Kinds other than 0 always return false, so TextureView never releases the texture
            // for them.
            1 -> return false
            else -> return false
        }
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        when (kind) {
            0 -> libraryInternal()
            1 -> {}
            else -> {}
        }
    }
}
