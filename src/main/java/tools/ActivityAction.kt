package tools

import android.hardware.camera2.CameraDevice
import android.view.Surface
import app.tools.ImageCallback
import jp.co.elsadex.fontgenic.fragments.CameraPreviewFragment

/**
 * Camera-device state callback of the icon creator's camera preview (kind 0): an opened camera
 * gets a capture session for the preview, the preview-frame reader and the still-capture reader;
 * a lost or failed camera is closed.
 */
class ActivityAction(private val fragment: CameraPreviewFragment, private val kind: Int) : CameraDevice.StateCallback() {

    override fun onOpened(camera: CameraDevice) {
        // openCamera took the open/close lock; it is given back once the device is open.
        fragment.cameraOpenCloseLock.release()
        fragment.cameraDevice = camera
        fragment.cameraOpening = false
        try {
            val texture = fragment.textureView.surfaceTexture ?: return
            texture.setDefaultBufferSize(fragment.previewSize.width, fragment.previewSize.height)
            val previewSurface = Surface(texture)
            val frameSurface = fragment.previewReader!!.surface
            fragment.previewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(previewSurface)
                addTarget(frameSurface)
            }
            @Suppress("DEPRECATION")
            camera.createCaptureSession(
                listOf(previewSurface, frameSurface, fragment.captureReader!!.surface),
                fragment.sessionCallback,
                fragment.backgroundHandler
            )
        } catch (e: Exception) {
            (fragment.callback as ImageCallback?)?.onException(e)
        }
    }

    override fun onDisconnected(camera: CameraDevice) {
        close(camera)
    }

    override fun onError(camera: CameraDevice, error: Int) {
        close(camera)
        (fragment.callback as ImageCallback?)?.onText("Camera error $error")
    }

    private fun close(camera: CameraDevice) {
        fragment.cameraOpenCloseLock.release()
        camera.close()
        fragment.cameraDevice = null
        fragment.cameraOpening = false
    }
}
