package com.elsadex.instaxsquarelink

import android.content.Context
import app.db.entity.ImageHistoryEntity
import app.prefs.PreferenceStore
import app.settings.AppHelper
import app.topscreen.RemoteCarouselConfig
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remote.InstaxSquareEnv
import storage.DatabaseHolder
import java.util.Date

/** The program's start: what WeldevikSquareLinkApplication.onCreate sets up. */
@RunWith(RobolectricTestRunner::class)
class WeldevikSquareLinkApplicationTest {

    @Test
    fun startSetsUpPreferencesDatabaseAndRemoteConfig() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is WeldevikSquareLinkApplication)
        assertEquals(app.applicationContext, WeldevikSquareLinkApplication.contextRef?.get())

        // The preference store writes to the app's named preference file.
        PreferenceStore.instance.preferences.edit().putBoolean("isRegionSelected", true).commit()
        val file = app.getSharedPreferences("com.elsadex.weldevikSquareLink.preferences", Context.MODE_PRIVATE)
        assertTrue(file.getBoolean("isRegionSelected", false))
        // Nothing downloaded the text editor fonts yet, so the flag is still unset.
        assertFalse(file.getBoolean("isTextEditorFontsDownloaded", false))

        // The database is open at version 17 with every table of the schema.
        val db = DatabaseHolder.getInstance().database
        assertEquals(17, db.openHelper.writableDatabase.version)
        val tables = db.query("SELECT name FROM sqlite_master WHERE type = 'table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
        }
        assertTrue(tables.containsAll(listOf("ImageHistory", "RalneLio", "ARTextInfo", "FgIcons", "InboxTable", "AnniversaryTable")))

        // Firebase is initialised offline and the top screen's carousel reads the same remote config.
        assertNotNull(FirebaseApp.getInstance())
        assertTrue(RemoteCarouselConfig.remoteConfig === InstaxSquareEnv.remoteConfigRef)
    }

    @Test
    fun printHistoryOutlivesARestart() {
        val app = RuntimeEnvironment.getApplication()
        AppHelper.getPoolInstance().insertImageHistory(ImageHistoryEntity(0, "/prints/1.jpg", null, Date(), 0, 0))

        // The app starts again and opens its database anew: the print is still in the history.
        DatabaseHolder.getInstance().database.close()
        app.onCreate()
        assertEquals("/prints/1.jpg", AppHelper.getPoolInstance().historyEntitiesFromDb?.imageHistoryEntity?.imagePath)
    }
}
