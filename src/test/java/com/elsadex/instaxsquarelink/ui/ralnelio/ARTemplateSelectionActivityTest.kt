/*
 * Checks the AR template list and how a choice reaches the photo picker. open builds the screen
 * and lays out its list at 1080 by 1920, so that rows exist for clickRow to tap. Each test then
 * reads the intent started through the activity's shadow. The permissions set on the application
 * decide whether a tap starts the picker at once or starts the system permission request first.
 * The last test begins at TopScreenActivity, to check that the AR type chosen in its dialog is the
 * one passed to the picker.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.jalnetec.display.PrintContentType
import app.jalnetec.display.PrintMode
import app.preview.PrintTypeInfo
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ARTemplateSelectionActivityTest {
    /**
     * The two media permissions, in the order that the permission results below follow.
     */
    private val photoPermissions = arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")

    private fun open(): ARTemplateSelectionActivity {
        val activity = Robolectric.buildActivity(ARTemplateSelectionActivity::class.java).setup().get()
        val list = activity.binding.templateList
        // Without measure and layout the RecyclerView binds no view holders, and clickRow would
        // find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return activity
    }

    /**
     * Throws a NullPointerException if no view holder is bound at that position.
     */
    private fun RecyclerView.clickRow(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun pickedTemplateOpensThePhotoPickerForAnArPrint() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*photoPermissions)
        val activity = open()
        // The list holds five templates.
        assertEquals(5, activity.binding.templateList.adapter!!.itemCount)

        // Row 1 leads to the speech bubble content type.
        activity.binding.templateList.clickRow(1)

        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(ImageAndVideoSelectionActivity::class.java.name, picker.component!!.className)
        @Suppress("DEPRECATION")
        val info = picker.getParcelableExtra<PrintTypeInfo>("paramPrintTypeInfo")!!
        assertEquals(PrintMode.AR_PRINT, info.printMode)
        // "ralneLio" is the file name the AR print type carries to the picker.
        assertEquals("ralneLio", info.fileName)
        assertEquals(PrintContentType.BUBBLE, picker.getSerializableExtra("paramArEditTypeSelected"))
    }

    @Test
    fun withoutPhotoAccessThePickerWaitsForTheGrant() {
        val activity = open()
        activity.binding.templateList.clickRow(0)

        // Only the system's permission request opens, not the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(1001, shadowOf(activity).lastRequestedPermission.requestCode)

        // A refusal leaves the list; the grant opens the picker with the 3D model template.
        activity.onRequestPermissionsResult(1001, photoPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, 0))
        // The denied result queues nothing, so no picker intent is found after idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        // Both results are 0, which is PERMISSION_GRANTED, and the picker opens.
        activity.onRequestPermissionsResult(1001, photoPermissions, intArrayOf(0, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(activity).nextStartedActivity
        // Row 0, tapped before the grant, gives the 3D model content type.
        assertEquals(PrintContentType.MODEL_3D, picker.getSerializableExtra("paramArEditTypeSelected"))
    }

    @Test
    fun theTopScreensArTypeChoiceIsWhatThePickerOpensTheEditorWith() {
        // Granted first, so the top screen holds both Bluetooth permissions while it is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
        )
        val top = Robolectric.buildActivity(TopScreenActivity::class.java).setup()
        top.get().findViewById<View>(R.id.btn_ar_type).performClick()
        // Item 2 of the AR type dialog gives the text content type.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)

        val picker = shadowOf(top.get()).nextStartedActivity
        @Suppress("DEPRECATION")
        assertEquals(PrintMode.AR_PRINT, picker.getParcelableExtra<PrintTypeInfo>("paramPrintTypeInfo")!!.printMode)
        assertEquals(PrintContentType.TEXT, picker.getSerializableExtra("paramArEditTypeSelected"))
        // The top screen is taken through pause, stop and destroy so that it ends inside the test.
        top.pause().stop().destroy()
    }
}
