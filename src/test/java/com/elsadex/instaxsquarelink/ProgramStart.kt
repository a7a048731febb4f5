package com.elsadex.instaxsquarelink

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The README's start command: `mvn -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the program in its host, Robolectric: the Application and the launcher activity that the manifest
 * names, then each activity that the shown one starts by itself (up to eight). For each it prints the
 * activity and the text of its views and dialogs (accepting a dialog as a user would), and writes a PNG of its
 * window to target/start/.
 * Until the Application and the launcher are in the build it says so and fails.
 */
class ProgramStart {
    @Test
    fun start() {
        val manifest = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(File("src/main/AndroidManifest.xml"))
        val ns = "http://schemas.android.com/apk/res/android"
        val app = (manifest.getElementsByTagName("application").item(0) as org.w3c.dom.Element)
            .getAttributeNS(ns, "name")
        val activities = manifest.getElementsByTagName("activity")
        val launcher = (0 until activities.length).map { activities.item(it) as org.w3c.dom.Element }
            .first { it.getElementsByTagName("category").let { c ->
                (0 until c.length).any { i -> (c.item(i) as org.w3c.dom.Element).getAttributeNS(ns, "name") ==
                    "android.intent.category.LAUNCHER" } } }
            .getAttributeNS(ns, "name")
        for (name in listOf(app, launcher)) {
            try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                println("The program can't start yet: $name (named by the manifest) is not in the build.")
                fail("$name is not in the build")
            }
        }
        System.setProperty("start.launcher", launcher)
        val result = JUnitCore.runClasses(StartScenario::class.java)
        result.failures.forEach { println(it.trace) }
        if (!result.wasSuccessful()) fail("the program stopped with an error")
    }
}

@RunWith(RobolectricTestRunner::class)
class StartScenario {
    @Test
    fun run() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        // The network-print feature split, installed with the app.
        com.elsadex.networkprint.NetworkPrintSplit.load()
        var cls: Class<out Activity> = Class.forName(System.getProperty("start.launcher")).asSubclass(Activity::class.java)
        var intent: android.content.Intent? = null
        val out = File("target/start").apply { mkdirs() }
        // The user allows what the app asks for.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName,
            android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty())
        // A phone's cameras: a back and a front one.
        PhoneCamera.install()
        for (step in 1..8) {
            val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
            val activity = controller.setup().get()
            println("Shown: ${activity.javaClass.name}")
            printTexts(activity.window.decorView, "  ")
            val png = File(out, "$step-${activity.javaClass.simpleName}.png")
            screenshot(activity.window.decorView, png)
            println("Screenshot: ${png.path}")
            // Wait (background loads run on real threads) until the screen starts another one; a dialog that
            // comes up is shown and accepted, as a user would.
            var next: android.content.Intent? = null
            var answered: android.app.Dialog? = null
            val until = System.currentTimeMillis() + 15_000
            while (next == null && System.currentTimeMillis() < until) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
                Thread.sleep(20)
                val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
                if (dialog != null && dialog !== answered && dialog.isShowing) {
                    answered = dialog
                    println("Dialog on ${activity.javaClass.simpleName}:")
                    dialog.window?.decorView?.let { printTexts(it, "  ") }
                    val ok = (dialog as? android.app.AlertDialog)?.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                        ?: (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                    if (ok != null && ok.visibility == View.VISIBLE) { println("  (accepted: ${ok.text})"); ok.performClick() }
                }
                next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
            }
            if (next == null) { println("It stays on ${activity.javaClass.simpleName}, which waits for the user."); break }
            val name = next.component?.className ?: break
            cls = try { Class.forName(name).asSubclass(Activity::class.java) } catch (e: ClassNotFoundException) {
                println("It starts $name, which is not in the build yet."); break
            }
            intent = next
        }
    }

    /** Robolectric's default (legacy) graphics draw nothing, so the window is painted from its views: each
     *  visible view's bounds in its background colour (an outline otherwise) and each text in its colour. */
    private fun screenshot(root: View, png: File) {
        System.setProperty("java.awt.headless", "true")
        val image = java.awt.image.BufferedImage(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1),
            java.awt.image.BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = java.awt.Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        fun paint(view: View) {
            if (view.visibility != View.VISIBLE || view.width <= 0 || view.height <= 0) return
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val background = view.background
            if (view is android.widget.ImageView && view.drawable != null) {
                g.color = java.awt.Color(0xCFD8DC)
                g.fillRect(at[0], at[1], view.width, view.height)
            } else if (background is ColorDrawable) {
                g.color = java.awt.Color(background.color, true)
                g.fillRect(at[0], at[1], view.width, view.height)
            } else if (background != null || view !is ViewGroup) {
                g.color = java.awt.Color(0xBDBDBD)
                g.drawRect(at[0], at[1], view.width - 1, view.height - 1)
            }
            if (view is TextView && view.text.isNotBlank()) {
                g.color = java.awt.Color(view.currentTextColor, true)
                g.font = g.font.deriveFont(view.textSize)
                try { g.drawString(view.text.toString(), at[0] + view.paddingLeft, at[1] + view.height / 2 + view.textSize.toInt() / 3) }
                catch (e: Throwable) { /* no fonts on this machine: the boxes still show */ }
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) paint(view.getChildAt(i))
        }
        paint(root)
        g.dispose()
        javax.imageio.ImageIO.write(image, "png", png)
    }

    private fun printTexts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
