/*
 * Checks the video frame picker. open writes a 16-byte file into the cache and, unless told
 * otherwise, registers a duration for it with ShadowMediaMetadataRetriever. It then builds the
 * activity with a template print's extras. Because the file's zero bytes hold no media data, the
 * duration the screen sees comes only from that registration. The tests then either capture a
 * frame and read where it goes, or check that the screen refuses the file with a dialog and no
 * thumbnails.
 */
package com.elsadex.instaxsquarelink.ui.imagepicker

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.jalnetec.display.PrintMode
import app.preview.PrintTypeInfo
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPreviewActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Opens the frame picker on a template print's video of [durationMs] (null: the file has no duration). */
    private fun open(durationMs: Long?, resultMode: Boolean): VideoPreviewActivity {
        // The same Uri, turned into a DataSource, is the key the shadow retriever matches metadata
        // against, so both must name one file.
        val uri = Uri.fromFile(File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(16)) })
        // Passing null registers no duration, which is how the corrupt-file case is produced.
        if (durationMs != null) ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString()
        )
        val intent = Intent(app, VideoPreviewActivity::class.java)
            .putExtra("param_video_file_path", uri.toString())
            .putExtra("param_print_type_value", PrintMode.TEMPLATE.value)
            .putExtra("param_image_result_mode", resultMode)
            .putExtra("paramPrintTypeInfo", PrintTypeInfo(PrintMode.TEMPLATE, null, 3, 2))
        return Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
    }

    @Test
    fun theCapturedFrameGoesToTheTemplateEditor() {
        // 5_000 ms is well under the three minutes of the refusal test, so the screen accepts the
        // clip.
        val activity = open(5_000, resultMode = false)
        assertEquals(5_000L, activity.videoDuration)
        // Moved on after setup and before the click, so the capture tap comes well after the
        // screen opened.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))

        // The capture handler is called directly, with the capture view as the clicked view.
        activity.onCaptureFrameButtonClick(activity.binding.captureImage)

        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(ImageEditorActivity::class.java.name, editor.component!!.className)
        // The editor gets printType 4 and templateIndex 3, which is the index carried in by the
        // PrintTypeInfo given to open.
        assertEquals(4, editor.getIntExtra("printType", -1))
        assertEquals(3, editor.getIntExtra("templateIndex", -1))
        assertTrue(editor.getBooleanExtra("isExtractedFromVideo", false))
    }

    @Test
    fun inResultModeTheFrameGoesBackToThePicker() {
        // With resultMode true the frame goes back to the caller as a result instead of opening
        // the editor.
        val activity = open(5_000, resultMode = true)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))

        activity.onCaptureFrameButtonClick(activity.binding.captureImage)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertTrue(result.getBooleanExtra("isExtractedFromVideo", false))
        // Only the presence of the frame's Uri is checked, not its value.
        assertNotNull(result.getStringExtra("data_extracted_image_uri"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aVideoOverThreeMinutesIsRefused() {
        // 200_000 ms is 3 min 20 s, past three minutes, so a dialog shows and no thumbnail adapter
        // is ever created.
        val activity = open(200_000, resultMode = false)

        assertNotNull(ShadowDialog.getLatestDialog())
        assertNull(activity.thumbnailAdapter)
    }

    @Test
    fun aVideoWithoutADurationShowsTheCorruptFileDialog() {
        val activity = open(null, resultMode = false)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog's message must be exactly the corrupted-video string.
        assertEquals(app.getString(R.string.error_video_corrupted), shadowOf(dialog).message.toString())
        assertNull(activity.thumbnailAdapter)
    }
}
