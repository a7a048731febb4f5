/*
 * Runs ArScannerActivity with the ArCoreStandIn shadows from @Config, so a Session exists and
 * update() returns frames. scanPrint opens the scanner on a JalneTecDataModel and places a 62 mm
 * square image 0.3 m ahead. It marks the image fully tracked and lets 200 ms of looper time pass
 * so a frame reports it. The tests check the anchor and its content, its clearing on STOPPED, and
 * photo capture with and without the timer. Capture writes on another thread, so those tests poll
 * capturedFile against wall-clock deadlines.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.jalnetec.display.PrintContentType
import app.selvatia.ShootMode
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.JalneTecDataModel
import com.google.ar.core.AugmentedImage
import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.ViewRenderable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/** The scanner on a device whose ARCore is the test stand-in: tracking, placing and capturing. */
@RunWith(RobolectricTestRunner::class)
@Config(
    instrumentedPackages = ["com.google.ar.core"],
    shadows = [
        ArCoreStandIn.ApkShadow::class, ArCoreStandIn.SessionShadow::class, ArCoreStandIn.FrameShadow::class,
        ArCoreStandIn.TrackableShadow::class, ArCoreStandIn.ImageShadow::class,
    ],
)
class ArScannerTrackingTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Opens the scanner on a device whose ARCore is the test stand-in, and shows it the print. */
    private fun scanPrint(data: JalneTecDataModel): Pair<ArScannerActivity, AugmentedImage> {
        // Granted before launch; arSession!! a few lines on fails if the scanner made no session.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
        val intent = Intent(app, ArScannerActivity::class.java).putExtra("jalneTecData", data).putExtra("arDataUid", "ar-1")
        val activity = Robolectric.buildActivity(ArScannerActivity::class.java, intent).setup().get()
        // At -0.3 on z the image is 0.3 m in front of the camera, since ARCore's camera looks down
        // -z.
        val print = ArCoreStandIn.image(activity.arSession!!, Pose.makeTranslation(0f, 0f, -0.3f), 0.062f, 0.062f)
        // move() only queues the image; the next update(), which the scanner calls during the 200
        // ms of looper time, reports it.
        ArCoreStandIn.move(print, TrackingState.TRACKING, AugmentedImage.TrackingMethod.FULL_TRACKING)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return activity to print
    }

    /** A speech bubble print: an 8x8 picture as the bubble. */
    private fun bubble() = JalneTecDataModel().apply {
        displayType = PrintContentType.BUBBLE
        // An 8x8 PNG in the cache dir; the model keeps its path as a string.
        bubbleBitmap = File(app.cacheDir, "bubble.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.path
    }

    @Test
    fun aTrackedPrintGetsItsBubbleUntilTrackingStops() {
        val (activity, print) = scanPrint(bubble())

        val anchor = activity.anchorNode!!
        // The anchor hangs directly off the scene, not under another node.
        assertSame(activity.binding.arSceneView.scene, anchor.parent)
        val bubble = anchor.children.single().renderable as ViewRenderable
        assertNotNull(bubble.view.findViewById(R.id.ivUserImage))
        assertTrue(activity.binding.scanButton.isEnabled)
        // markerImage must be the very AugmentedImage made by scanPrint, checked by identity.
        assertSame(print, activity.markerImage)

        // The STOPPED state is reported on the next frame; 50 ms of looper time is enough for the
        // marker to clear and no image to stay pending.
        ArCoreStandIn.move(print, TrackingState.STOPPED, AugmentedImage.TrackingMethod.NOT_TRACKING)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertNull(activity.markerImage)
        assertTrue(activity.pendingImages.isEmpty())
    }

    @Test
    fun aTrackedPrintGetsItsChosenModel() {
        val data = JalneTecDataModel().apply { displayType = PrintContentType.MODEL_3D; threeDimenModelSelected = 2 }
        val (activity, _) = scanPrint(data)

        val model = activity.anchorNode!!.children.single().renderable
        assertTrue(model is ModelRenderable)
        // pendingResult must be the same Node whose renderable sits on the anchor.
        assertSame(model, (activity.pendingResult as Node).renderable)
    }

    @Test
    fun aPhotoOfTheScanGoesToTheGalleryAndOpensInThePreview() {
        val (activity, _) = scanPrint(bubble())

        activity.binding.videoModeLayout.performClick()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.binding.imgCaptureMode.performClick()
        // The copy of the scene is saved on its own thread.
        val deadline = System.currentTimeMillis() + 5000
        // capturedFile is set off the main thread, so the test sleeps in real time for up to 5 s;
        // idle() then runs what the capture posted back.
        while (activity.capturedFile == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()

        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            // Exactly one row in the external images table: the capture was stored in the gallery
            // once.
            assertEquals(1, it.count)
        }
        assertTrue(activity.capturedFile!!.exists())
        activity.binding.galleryButton.performClick()
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(ArCapturePreviewActivity::class.java.name, preview.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals(ShootMode.IMAGE, preview.getSerializableExtra("previewType"))
        // previewFileUri carries capturedFile.toString(), a plain path, as
        // ArCapturePreviewActivityTest also passes.
        assertEquals(activity.capturedFile.toString(), preview.getStringExtra("previewFileUri"))
    }

    @Test
    fun theTimerHoldsThePhotoUntilItsCountdownEnds() {
        val (activity, _) = scanPrint(bubble())

        activity.binding.videoModeLayout.performClick()
        activity.binding.timerLayout.performClick()
        // One tap on timerLayout sets TWO_SECONDS.
        assertEquals(ArScannerActivity.TimerOption.TWO_SECONDS, activity.currentTimerOption)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.binding.imgCaptureMode.performClick()
        // During the countdown, touches are blocked and no file exists yet.
        assertEquals(View.VISIBLE, activity.binding.touchBlocker.visibility)
        assertNull(activity.capturedFile)

        // The countdown plays on the main looper; the photo is then copied on its own thread.
        val deadline = System.currentTimeMillis() + 10000
        // Here the countdown needs looper time, so each round advances the looper 100 ms and
        // sleeps 20 ms for the capture thread, up to 10 s of wall time.
        while (activity.capturedFile == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(activity.capturedFile!!.exists())
        // The blocker is hidden again once the photo is saved.
        assertEquals(View.GONE, activity.binding.touchBlocker.visibility)
    }
}
