// Test stand-in for a phone's camera hardware, which Robolectric's host lacks (its camera service starts with no
// camera, its TextureView never gets a surface and its capture sessions deliver no frame): a back and a front
// camera as a phone lists them ([install]), a screen whose texture views get their surface once laid out
// ([Screen]) and whose frames also drive animations started off the main thread ([Frames]), and a sensor that
// answers each still capture with a JPEG frame and its capture result ([Session], [Frame]). The app's own camera
// code (CameraX on camera2) runs on it unchanged.
package com.elsadex.instaxsquarelink

import android.content.Context
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.media.Image
import android.media.ImageReader
import android.util.Size
import android.os.Looper
import android.view.Choreographer
import android.view.Surface
import android.view.TextureView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowPausedChoreographer
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import javax.imageio.ImageIO

object PhoneCamera {
    private val SENSOR = Size(1600, 1200)
    private val frames = ConcurrentHashMap<ImageReader, ConcurrentLinkedQueue<ByteArray>>()
    private val shots = ConcurrentHashMap<ImageReader, Long>()

    /** Gives the host a back camera ("0") and a front camera ("1"). */
    fun install() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        if (manager.cameraIdList.isNotEmpty()) return
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK))
        shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT))
    }

    private fun characteristics(facing: Int): CameraCharacteristics {
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        val c = Shadow.extract<ShadowCameraCharacteristics>(camera)
        c.set(CameraCharacteristics.LENS_FACING, facing)
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, if (facing == CameraCharacteristics.LENS_FACING_BACK) 90 else 270)
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
            intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK)
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, SENSOR.width, SENSOR.height))
        val sizes = StreamConfigurationMapBuilder.newBuilder()
        // The map takes the HAL's formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (PRIVATE), YCbCr_420_888.
        for (format in intArrayOf(0x21, 0x22, 0x23)) {
            for (size in listOf(SENSOR, Size(1024, 768), Size(640, 480), Size(320, 240))) sizes.addOutputSize(format, size)
        }
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
        return camera
    }

    /** What the sensor sees: a JPEG of [width] x [height], a plain warm grey. */
    private fun jpeg(width: Int, height: Int): ByteArray {
        val picture = java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().apply { color = java.awt.Color(0xB0A090); fillRect(0, 0, width, height); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(picture, "jpg", it) }.toByteArray()
    }

    /** The host's compositor: a texture view gets its surface texture as soon as it has a size. */
    @Implements(TextureView::class)
    class Screen : ShadowTextureView() {
        @RealObject
        lateinit var view: TextureView

        @Implementation
        protected fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            if (w <= 0 || h <= 0) return
            val texture = view.surfaceTexture
            if (texture != null) {
                view.surfaceTextureListener?.onSurfaceTextureSizeChanged(texture, w, h)
                return
            }
            val created = SurfaceTexture(false)
            ReflectionHelpers.setField(view, "mSurface", created)
            view.surfaceTextureListener?.onSurfaceTextureAvailable(created, w, h)
        }
    }

    /**
     * The camera's capture session: a repeating request gets a settled capture result for each preview frame
     * (30 a second, until it stops), and a still capture puts one sensor frame into each image reader it targets.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    class Session : ShadowCameraCaptureSessionImpl() {
        @RealObject
        lateinit var session: CameraCaptureSession

        @Volatile
        private var preview: Thread? = null

        @Implementation
        override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: android.os.Handler?): Int =
            repeat(request, { handler?.post(it) ?: it.run() }, callback)

        @Implementation
        override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int =
            repeat(request, executor, callback)

        @Implementation
        protected fun stopRepeating() {
            preview?.interrupt()
            preview = null
        }

        @Implementation
        override fun close() {
            stopRepeating()
            super.close()
        }

        @Implementation
        override fun captureSingleRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int =
            captureBurstRequests(listOf(request), executor, callback)

        @Implementation
        protected fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int {
            for (request in requests) executor.execute { shoot(request, callback) }
            return 1
        }

        private fun repeat(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int {
            stopRepeating()
            preview = Thread {
                try {
                    while (true) {
                        val time = System.nanoTime()
                        executor.execute { callback?.onCaptureCompleted(session, request, result(request, time)) }
                        Thread.sleep(33)
                    }
                } catch (e: Exception) {
                    // stopped, or the camera's thread is gone
                }
            }.apply { isDaemon = true; start() }
            return 1
        }

        private fun shoot(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback) {
            @Suppress("UNCHECKED_CAST")
            val targets = ReflectionHelpers.callInstanceMethod<Collection<Surface>>(request, "getTargets")
            for (surface in targets) {
                if (surface.javaClass.enclosingClass != ShadowImageReader::class.java) continue
                val reader = ReflectionHelpers.getField<ImageReader>(ReflectionHelpers.getField<Any>(surface, "this$0"), "imageReader")
                // The image reader stamps its n-th image with n; the capture result carries the same time.
                val time = shots.merge(reader, 1L, Long::plus)!!
                frames.getOrPut(reader) { ConcurrentLinkedQueue() }.add(jpeg(reader.width, reader.height))
                callback.onCaptureStarted(session, request, time, time)
                surface.unlockCanvasAndPost(surface.lockCanvas(null))
                callback.onCaptureCompleted(session, request, result(request, time))
            }
        }

        /** A frame's capture result: exposure, focus and white balance settled, the flash ready. */
        private fun result(request: CaptureRequest, time: Long) = TotalCaptureResultBuilder.newBuilder()
            .set(CaptureResult.SENSOR_TIMESTAMP, time)
            .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
            .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED)
            .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)
            .set(CaptureResult.FLASH_STATE, CaptureResult.FLASH_STATE_READY)
            .build().also { ReflectionHelpers.setField(CaptureResult::class.java, it, "mRequest", request) }
    }

    /**
     * The display's frames: a thread without a looper that asks for a Choreographer (Robolectric's view
     * animation does so where it is started) gets the main thread's, which a phone's render thread follows.
     */
    @Implements(Choreographer::class)
    class Frames : ShadowPausedChoreographer() {
        companion object {
            @JvmStatic
            @Implementation
            fun getInstance(): Choreographer = if (Looper.myLooper() == null) Choreographer.getMainThreadInstance()
            else ReflectionHelpers.getStaticField<ThreadLocal<Choreographer>>(Choreographer::class.java, "sThreadInstance").get()!!
        }
    }

    /** An image of the sensor's frame: its one plane holds the JPEG. */
    @Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
    class Frame : ShadowImageReader.ShadowSurfaceImage() {
        @RealObject
        lateinit var image: Image

        @Implementation
        protected fun nativeCreatePlanes(numPlanes: Int, format: Int, usage: Long): Any {
            val reader = ReflectionHelpers.getField<ImageReader>(image, "this$0")
            val bytes = frames[reader]?.poll() ?: ByteArray(0)
            val plane = Class.forName("android.media.ImageReader\$SurfaceImage\$SurfacePlane")
            val make = plane.getDeclaredConstructor(image.javaClass, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                ByteBuffer::class.java).apply { isAccessible = true }
            val planes = java.lang.reflect.Array.newInstance(plane, 1)
            java.lang.reflect.Array.set(planes, 0, make.newInstance(image, 0, 0, ByteBuffer.wrap(bytes)))
            return planes
        }
    }
}
