package preview

import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.camera.core.SurfaceRequest
import androidx.core.util.Consumer

/**
 * Told when the camera is done with a surface it was given; kind 0 then releases the surface and
 * the texture behind it.
 */
class SurfaceReleaseCallback(
    private val surface: Surface,
    private val texture: SurfaceTexture,
    private val kind: Int
) : Consumer<SurfaceRequest.Result> {

    override fun accept(result: SurfaceRequest.Result) {
        when (kind) {
            0 -> {
                surface.release()
                texture.release()
            }
            else -> throw IllegalArgumentException("SurfaceReleaseCallback kind $kind")
        }
    }
}
