package com.elsadex.instaxsquarelink

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The build's resource step: the app's R, its library-module copies, and the manifest Robolectric reads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppResourcesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun resourcesAndManifestComeFromTheBuild() {
        assertEquals("Weldevik Square Link", app.getString(R.string.app_name))
        assertEquals(R.string.app_name, com.elsadex.networkprint.R.string.app_name)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertEquals("com.elsadex.instaxsquarelink.ui.startup.SplashActivity", launch?.component?.className)
    }
}
