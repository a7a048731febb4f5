/*
 * Sets up process-wide services at app start: Firebase, ML Kit, Remote Config, shared preferences,
 * the Bluetooth printer link, the Room database and analytics, then an optional font download and
 * a startup thread. Several singletons are filled here and read later, so any step that reads one
 * must stay after its assignment. For example, the font check reads the AppUtils preferences set
 * earlier. The companion object holds state shared with the rest of the app.
 */
package com.elsadex.instaxsquarelink

import android.app.Application
import android.content.Context
import app.jalnetec.ui.UiUtils
import app.camera.net.CameraThreadHandler
import app.jalnetec.util.WeldevikUtils
import remote.InstaxSquareEnv
import app.gesture.SwitchDispatcher
import config.RemoteConfigCompleteListener
import config.RemoteConfigUpdateHandler
import lifecycle.AppLifecycleObserver
import registry.AppRegistry
import component.AppComponent
import storage.DatabaseHolder
import storage.InstaxMigration
import analytics.WeldevikAnalytics
import android.support.v4.media.AppUtils
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase
import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings as ktxRemoteConfigSettings
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import java.lang.ref.WeakReference
import androidx.activity.j_2
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.LifecycleObserver
import com.google.android.gms.tasks.OnCompleteListener
import androidx.room.Room

class WeldevikSquareLinkApplication : Application(), LifecycleObserver {

    override fun onCreate() {
        super.onCreate()

        // Register for app lifecycle events
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(this, 1))

        // The context is held weakly, so readers must handle a null result from get().
        contextRef = WeakReference(applicationContext)

        // Firebase is initialised before the Remote Config calls below use it.
        FirebaseApp.initializeApp(this)
        // ML Kit's init provider may have set its context up already (print-time photo analysis reads it).
        if (runCatching { MlKitContext.getInstance() }.isFailure) {
            MlKitContext.initialize(this, listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
        }

        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            //default fetch interval is 43200 second. Changing it to 1 sec support to fetch data quickly--
            minimumFetchIntervalInSeconds = 1
        }
        remoteConfig.setConfigSettingsAsync(configSettings)

        // fetchAndActivate is asynchronous; the listener gets the result later, possibly after
        // onCreate has returned.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(RemoteConfigCompleteListener(remoteConfig, this, 0))

        val remRef = FirebaseRemoteConfig.getInstance()
        // This listener is separate from the fetch above and reacts to config updates that arrive
        // while the app runs.
        remRef.addOnConfigUpdateListener(RemoteConfigUpdateHandler(remRef, this))
        // These preferences must be set before the font check below, which reads them through
        // AppUtils.
        AppUtils.getInstance().preferences =
            getSharedPreferences(
                "com.elsadex.weldevikSquareLink.preferences",
                MODE_PRIVATE
            )
        AppRegistry.getInstance().component = AppComponent(this)
        // The printer link lives as long as the app: BluetoothService drives it through this manager.
        bluetooth.service.BluetoothService.instance.btcService = app.bluetooth.BtConnectionManager(this)

        // Schema migrations for every step from version 1 up to 17
        DatabaseHolder.getInstance().database =
            Room.databaseBuilder(this, WeldevikDataBase::class.java, "weldevik_database")
                .addMigrations(
                    InstaxMigration(1, 2, 7),
                    InstaxMigration(2, 3, 8),
                    InstaxMigration(3, 4, 9),
                    InstaxMigration(4, 5, 10),
                    InstaxMigration(5, 6, 11),
                    InstaxMigration(6, 7, 12),
                    InstaxMigration(7, 8, 13),
                    InstaxMigration(8, 9, 14),
                    InstaxMigration(9, 10, 15),
                    InstaxMigration(10, 11, 0),
                    InstaxMigration(11, 12, 1),
                    InstaxMigration(12, 13, 2),
                    InstaxMigration(13, 14, 3),
                    InstaxMigration(14, 15, 4),
                    InstaxMigration(15, 16, 5),
                    InstaxMigration(16, 17, 6)
                )
                .allowMainThreadQueries()
                .build()
        WeldevikAnalytics.getInstance().register(this)
        WeldevikAnalytics.getInstance().setup(
            this,
            AppUtils.getInstance().isAnalyticsEnabled()
        )
        //Adding text library font download functionality
        try {
            val mContext = applicationContext
            UiUtils.initEmojiCompat(mContext)

            //Text library font download functionality
            val sharedPref = AppUtils.getInstance().preferences
            val isFontsDownloaded =
                sharedPref.getBoolean("isTextEditorFontsDownloaded", false)
            // A missing flag reads as false, so the download starts on a fresh install and is
            // skipped once the flag is stored as true.
            if (!isFontsDownloaded) {
                val fontLoader = CameraThreadHandler()
                fontLoader.handler = this
                fontLoader.loadFontFamilies()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures in emoji or font setup are logged and recorded but not rethrown, so the
            // rest of onCreate still runs.
            WeldevikUtils.recordCrash(e, 2507, "Exception occurred for fontDownload / Emoji")
        }
        // Firebase.remoteConfig is the same default instance used above, so this minimum interval
        // of 0 replaces the earlier 1-second setting.
        val remoteConfigData = Firebase.remoteConfig
        val configSetting = ktxRemoteConfigSettings {
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfigData.setConfigSettingsAsync(configSetting)
        remoteConfigData.fetchAndActivate()
            .addOnCompleteListener(SwitchDispatcher(4) as OnCompleteListener<Boolean>)
        // The config is stored weakly, so readers must allow for a null referent.
        InstaxSquareEnv.remoteConfigRef = WeakReference(remoteConfigData)

        // started is volatile, so a value written on another thread is seen here; the startup
        // thread runs only while it is false.
        if (!started) {
            val startupInput = j_2(this, 5)
            Thread(startupInput).start()
        }
    }

    companion object {
        var contextRef: WeakReference<Context>? = null

        var cachedName: String? = null

        var sessionToken: String? = ""

        @Volatile
        var started = false

        var appReady = false

        /**
         * Exposes appReady as a read-only property.
         */
        val isAppReady: Boolean
            get() = appReady

        /** A print that waits for the top screen to resume it. */
        var pendingPrintProcess: Any? = null

        /** The push notification the inbox registers its token for. */
        var notificationData: String? = null
    }
}
