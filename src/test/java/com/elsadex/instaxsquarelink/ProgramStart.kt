package com.elsadex.instaxsquarelink

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The README's start command: `mvn -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the program in its host, Robolectric: the Application and the launcher activity that the manifest
 * names, then each activity that the shown one starts by itself (up to five). For each it prints the
 * activity and the text of its views, and writes a PNG of its window to target/start/.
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScenario {
    @Test
    fun run() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        var cls: Class<out Activity> = Class.forName(System.getProperty("start.launcher")).asSubclass(Activity::class.java)
        var intent: android.content.Intent? = null
        val out = File("target/start").apply { mkdirs() }
        for (step in 1..5) {
            val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
            val activity = controller.setup().get()
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
            println("Shown: ${activity.javaClass.name}")
            printTexts(activity.window.decorView, "  ")
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File(out, "$step-${activity.javaClass.simpleName}.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${png.path}")
            val next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity ?: break
            val name = next.component?.className ?: break
            cls = try { Class.forName(name).asSubclass(Activity::class.java) } catch (e: ClassNotFoundException) {
                println("It starts $name, which is not in the build yet."); break
            }
            intent = next
        }
    }

    private fun printTexts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
