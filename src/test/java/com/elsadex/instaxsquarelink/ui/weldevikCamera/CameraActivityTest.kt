package com.elsadex.instaxsquarelink.ui.weldevikCamera

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.PhoneCamera
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

/**
 * The printer camera: without a camera bound its controls work; on a phone's camera (the test stand-in) a
 * shot reaches the editor.
 */
@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    private fun create(): CameraActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), CameraActivity::class.java)
            .putExtra("CameraType", "weldevikCamera")
        return Robolectric.buildActivity(CameraActivity::class.java, intent).create().get()
    }

    @Test
    fun startsWithoutCameraAndAsksForThePermission() {
        val activity = create()

        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertNull(activity.cameraProvider)
        assertFalse(activity.ready)
        // A permanent denial explains why the camera is needed instead of asking again.
        activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNotNull(ShadowDialog.getLatestDialog())
        assertFalse(activity.ready)
    }

    @Test
    @Config(shadows = [PhoneCamera.Screen::class, PhoneCamera.Frames::class, PhoneCamera.Session::class, PhoneCamera.Frame::class])
    fun richModeShotFromHomeReachesTheEditor() {
        val (home, screen) = openFromHome()
        val camera = screen.get()
        assertTrue(PreferenceStore.defaultInstance.is3dLutOn)
        camera.binding.shutterButton.performClick()

        val editor = editorOpenedBy(camera)
        assertEquals(1, editor.getIntExtra("printType", -1))
        assertTrue(File(Uri.parse(editor.getStringExtra("filePath")).path!!).length() > 0)
        screen.pause().stop().destroy()
        home.pause().stop().destroy()
    }

    @Test
    @Config(shadows = [PhoneCamera.Screen::class, PhoneCamera.Frames::class, PhoneCamera.Session::class, PhoneCamera.Frame::class])
    fun selfTimerCountsDownBeforeTheShot() {
        val (home, screen) = openFromHome()
        val camera = screen.get()
        while (camera.timerMode != 2) camera.binding.timerButton.performClick()
        camera.binding.shutterButton.performClick()

        // The two-second countdown plays first; then the shot reaches the editor.
        assertTrue(camera.timerRunning)
        assertEquals(View.VISIBLE, camera.visibleAreaWidgets.findViewById<View>(R.id.inst_camera_visible_widget_counter_gif).visibility)
        editorOpenedBy(camera)
        screen.pause().stop().destroy()
        home.pause().stop().destroy()
    }

    /** The camera screen opened from home on the phone's camera (the test stand-in), once bound. */
    private fun openFromHome(): Pair<ActivityController<TopScreenActivity>, ActivityController<CameraActivity>> {
        PhoneCamera.install()
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
            Manifest.permission.CAMERA, "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
        )
        val home = Robolectric.buildActivity(TopScreenActivity::class.java).setup()
        home.get().onBtnClick(home.get().findViewById(R.id.btn_camera))
        val screen = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup()
        StandInPrinterLink.await { screen.get().camera != null }
        // The shutter takes one press a second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        return home to screen
    }

    private fun editorOpenedBy(camera: CameraActivity): Intent {
        var editor: Intent? = null
        StandInPrinterLink.await { shadowOf(camera).nextStartedActivity?.also { editor = it } != null }
        assertEquals(ImageEditorActivity::class.java.name, editor!!.component!!.className)
        return editor!!
    }

    @Test
    fun timerCyclesThroughItsThreeModesAndDateStampIsRightAligned() {
        val activity = create()
        val start = activity.timerMode
        repeat(3) { activity.binding.timerButton.performClick() }
        assertEquals(start, activity.timerMode)

        PreferenceStore.defaultInstance.isCameraDateOn = true
        activity.updateDateDisplay()
        assertEquals(View.VISIBLE, activity.visibleAreaWidgets.findViewById<View>(R.id.date).visibility)
        // The digits fill the slots from the last one backwards, so the last slot always holds one.
        assertNotNull(activity.visibleAreaWidgets.findViewById<ImageView>(R.id.day2).drawable)
    }
}
