package com.elsadex.instaxsquarelink.ui.weldevikCamera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import com.elsadex.instaxsquarelink.PhoneCamera
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import android.os.Looper
import java.time.Duration

/**
 * The printer camera under Robolectric, which has no camera: the screen is built and its controls
 * work, but it never gets a camera bound.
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
    @Config(shadows = [PhoneCamera.Screen::class, PhoneCamera.Session::class, PhoneCamera.Frame::class])
    fun richModeShotFromHomeReachesTheEditor() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        PhoneCamera.install()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        val home = Robolectric.buildActivity(TopScreenActivity::class.java).setup()
        home.get().onBtnClick(home.get().findViewById(R.id.btn_camera))
        val camera = Robolectric.buildActivity(CameraActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        home.pause().stop()
        val end = System.currentTimeMillis() + 10_000
        while (camera.camera == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        println("CAMERA " + camera.camera + " " + camera.imageCapture)
        val end2 = System.currentTimeMillis() + 4_000
        while (System.currentTimeMillis() < end2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        camera.binding.shutterButton.performClick()
        var editor: Intent? = null
        val end3 = System.currentTimeMillis() + 10_000
        while (editor == null && System.currentTimeMillis() < end3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10); editor = shadowOf(camera).nextStartedActivity }
        println("EDITOR " + editor + " " + editor?.extras)
        assertEquals(1, editor!!.getIntExtra("printType", -1))
        home.destroy()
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
