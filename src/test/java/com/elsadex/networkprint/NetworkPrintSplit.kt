package com.elsadex.networkprint

import android.app.ActivityThread
import android.app.ResourcesManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The network-print feature split (resource package 0x80, target/networkprint.apk from the resource step),
 * installed into the running Application as Android installs a split: the app's info names it and every
 * Resources made so far moves to assets that hold it. Once per test (each gets a new Application), before
 * the screens start.
 */
object NetworkPrintSplit {
    fun load() {
        val app = RuntimeEnvironment.getApplication()
        val apk = File("target/networkprint.apk").absolutePath
        val info = app.applicationInfo
        if (info.splitNames?.contains("networkprint") == true) return
        val baseDir = info.sourceDir
        info.splitNames = arrayOf("networkprint")
        info.splitSourceDirs = arrayOf(apk)
        info.splitPublicSourceDirs = arrayOf(apk)
        val loadedApk = ActivityThread.currentActivityThread().peekPackageInfo(app.packageName, true)
        ReflectionHelpers.setField(loadedApk, "mSplitResDirs", arrayOf(apk))
        ResourcesManager.getInstance().appendPendingAppInfoUpdate(arrayOf(baseDir), info)
        ResourcesManager.getInstance().applyAllPendingAppInfoUpdates()
    }
}
