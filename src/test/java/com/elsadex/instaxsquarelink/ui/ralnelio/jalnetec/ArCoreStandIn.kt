// Test stand-in for the ARCore device (Google Play Services for AR, the camera and ARCore's native
// session), which can't run on this JVM: Robolectric shadows of the ARCore classes the scanner reaches.
// ARCore reports itself installed, a session's update() hands out a frame holding the images that the
// test moved since the frame before, and a tracked image gives anchors. Nothing is seen.
package com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec

import android.content.Context
import com.google.ar.core.Anchor
import com.google.ar.core.ArCoreApk
import com.google.ar.core.AugmentedImage
import com.google.ar.core.CameraConfig
import com.google.ar.core.CameraConfigFilter
import com.google.ar.core.Config
import com.google.ar.core.Frame
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.Trackable
import com.google.ar.core.TrackingState
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

object ArCoreStandIn {
    private val moved = LinkedHashSet<AugmentedImage>()

    /** A printed image of [widthMetres] x [heightMetres] lying at [at], not yet seen by the camera. */
    fun image(session: Session, at: Pose, widthMetres: Float, heightMetres: Float): AugmentedImage {
        val image = Shadow.newInstance(
            AugmentedImage::class.java, arrayOf(Long::class.javaPrimitiveType, Session::class.java), arrayOf(1L, session)
        )
        Shadow.extract<ImageShadow>(image).apply { pose = at; width = widthMetres; height = heightMetres }
        return image
    }

    /** The camera now sees [image] as [seen] through [through]; the next frame reports it. */
    fun move(image: AugmentedImage, seen: TrackingState, through: AugmentedImage.TrackingMethod) {
        Shadow.extract<ImageShadow>(image).apply { state = seen; method = through }
        moved.add(image)
    }

    @Implements(ArCoreApk::class)
    class ApkShadow {
        @Implementation
        fun checkAvailability(context: Context): ArCoreApk.Availability = ArCoreApk.Availability.SUPPORTED_INSTALLED

        companion object {
            @JvmStatic
            @Implementation
            fun getInstance(): ArCoreApk = Shadow.newInstanceOf(ArCoreApk::class.java)
        }
    }

    @Implements(Session::class)
    class SessionShadow {
        private var resumed = false

        @Implementation
        fun __constructor__(context: Context) = Unit

        @Implementation
        fun configure(config: Config) = Unit

        @Implementation
        fun getSupportedCameraConfigs(filter: CameraConfigFilter): List<CameraConfig> = emptyList()

        @Implementation
        fun resume() {
            resumed = true
        }

        @Implementation
        fun pause() {
            resumed = false
        }

        @Implementation
        fun update(): Frame {
            check(resumed) { "session paused" }
            val frame = Shadow.newInstanceOf(Frame::class.java)
            Shadow.extract<FrameShadow>(frame).updated = moved.toList()
            moved.clear()
            return frame
        }
    }

    @Implements(Frame::class)
    class FrameShadow {
        var updated: List<Trackable> = emptyList()

        @Implementation
        fun <T : Trackable> getUpdatedTrackables(type: Class<T>): Collection<T> = updated.filterIsInstance(type)
    }

    /** The tracking state is read through TrackableBase, ARCore's package-private base of trackables. */
    @Implements(className = "com.google.ar.core.TrackableBase")
    open class TrackableShadow {
        var state = TrackingState.PAUSED

        @Implementation
        fun getTrackingState() = state
    }

    @Implements(AugmentedImage::class)
    class ImageShadow : TrackableShadow() {
        var pose: Pose = Pose.IDENTITY
        var width = 0f
        var height = 0f
        var method = AugmentedImage.TrackingMethod.NOT_TRACKING

        @Implementation
        fun getCenterPose() = pose

        @Implementation
        fun getExtentX() = width

        @Implementation
        fun getExtentZ() = height

        @Implementation
        fun getTrackingMethod() = method

        @Implementation
        fun createAnchor(pose: Pose): Anchor = Shadow.newInstanceOf(Anchor::class.java)
    }
}
