/*
 * Launches ArCapturePreviewActivity in ShootMode.IMAGE on a 4x4 JPEG written to the cache dir and
 * checks which container the preview shows. It then taps share and unpacks the chooser. The shared
 * file must be a content URI under the package name plus ".provider", not the file path passed in
 * the extra.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.selvatia.ShootMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ArCapturePreviewActivityTest {

    @Test
    fun capturedImageIsShownAndSharedThroughTheFileProvider() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val photo = File(app.cacheDir, "ar_capture.jpg")
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val intent = Intent(app, ArCapturePreviewActivity::class.java)
            .putExtra("previewType", ShootMode.IMAGE)
            .putExtra("previewFileUri", photo.path)
            .putExtra("jalneTecDataUid", "ar-1")
        val activity = Robolectric.buildActivity(ArCapturePreviewActivity::class.java, intent).setup().get()

        // In IMAGE mode the test expects tertiary shown and holder gone.
        assertEquals(View.VISIBLE, activity.binding.tertiary.visibility)
        assertEquals(View.GONE, activity.binding.holder.visibility)

        // Share taps within a second of the clock's start are ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        activity.binding.secondary.performClick()
        // The chooser is what was started; the real share intent is inside it as EXTRA_INTENT,
        // with the file under EXTRA_STREAM.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        // For package p the authority must be "p.provider", so the file is reached only through
        // the provider with that authority.
        assertEquals(app.packageName + ".provider", uri.authority)
    }
}
