/*
 * Handles two unrelated callbacks, chosen by which constructor built the handler. The first
 * receives printed image data and stores it on the image editor. It then wires the print progress
 * dialog, reads the printed image file into bytes, extracts dominant colours on three worker
 * threads and builds a 100-entry colour pattern from the ColorPattern.json asset for the dialog.
 * The second loads an image URI into an AR renderable's QR image view and reveals it after a short
 * delay.
 */
package app.imageeditor.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.ar.QrPosition
import app.ralnelio.ArrowViewFinder
import app.ralnelio.VisibilityRunnable
import app.jalnetec.display.RalneLioStatus
import app.jalnetec.display.ErrorCatalog
import app.jalnetec.display.PrintMode
import app.jalnetec.util.WeldevikUtils
import app.cache.CacheStrategy
import app.model.PrintShareInfo
import app.text.ParserConfig
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.PrintedImageData
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.google.ar.sceneform.rendering.ViewRenderable
import image.color.ColorPatternStep
import image.color.DominantColorCache
import image.color.DominantColorThread

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

import org.json.JSONObject

import kotlin.math.abs

/**
 * kind picks the branch in invoke, and the untyped fields are cast back to the types the matching
 * public constructor accepted, so only those constructors should build an instance.
 */
class PrintImageHandler private constructor(
    private val kind: Int,
    private val flag: Boolean,
    private val owner: Any,
    private val extra: Any,
    private val source: Any,
) : Function1<Any, Any> {

    constructor(
        owner: ImageEditorActivity,
        extra: PrintShareInfo,
        flag: Boolean,
        source: RalneLioStatus,
    ) : this(0, flag, owner, extra, source)

    /**
     * Sets kind 1; here owner is the QrPosition and extra is the AR edit screen activity, unlike
     * the first constructor.
     */
    constructor(
        owner: QrPosition,
        flag: Boolean,
        extra: ArEditScreenActivity,
        source: Uri,
    ) : this(1, flag, owner, extra, source)

    override fun invoke(p1: Any): Any = when (kind) {
        0 -> {
            val data = p1 as PrintedImageData
            val activity = owner as ImageEditorActivity
            activity.printedImageData = data
            activity.printCallback = extra as PrintShareInfo
            // The screen is kept on for the print; in this handler only the byte-read failure
            // branch below clears this flag.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // A running dialog gets its success and update callbacks, status frame, image path,
            // connection flag and the canvas height as progress; a stopped one only gets the new
            // image path.
            activity.printProgressDialog?.let { ctl ->
                if (!ctl.isStopped) {
                    ctl.printCallback = PrintSuccessHandler(
                        activity,
                        source as RalneLioStatus,
                        0
                    )
                    val mode = (source as RalneLioStatus)
                    ctl.updateCallback = PrintSuccessHandler(mode, activity)
                    ctl.displayMode = mode
                    ctl.printerStatusView = activity.binding.frameLayout as FrameLayout
                    ctl.printerTypeId = data.printImagePath
                    ctl.deviceConnected = flag
                    ctl.progress = (activity.binding.canvasView as FrameLayout).height.toFloat()
                } else {
                    ctl?.printerTypeId = data.printImagePath
                }
            }

            // Collage prints hide the frame border toggle; the failure branch below restores it
            // through updateFrameBorderToggle.
            if ((activity.printType) == PrintMode.COLLAGE) activity.hideFrameBorderToggle()

            // Reads the dialog again, so a cancelled dialog is dismissed here and the handler
            // stops before any file access.
            activity.printProgressDialog?.let { dlg ->
                if (dlg.isCancelled) {
                    dlg.dismissAll(); return Unit
                }
                // This is the printImagePath stored above; a null path dismisses the dialog and
                // reports error 2120.
                val imagePath = dlg.printerTypeId
                if (imagePath == null) {
                    dlg.dismissAll()
                    WeldevikUtils.reportError(
                        2120,
                        "PrintHelper: Print image not available"
                    ); return Unit
                }

                // The buffer is sized from File.length(); any exception while opening or reading
                // sets bytes to null, which leads to the error branch below.
                val bmpFile = File(imagePath)
                var bytes: ByteArray? = ByteArray(bmpFile.length().toInt())
                try {
                    val bis = BufferedInputStream(FileInputStream(bmpFile))
                    bis.use { it.read(bytes, 0, bytes!!.size) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    bytes = null
                }

                val ctx = dlg.ctx

                val imgBytes = bytes
                if (imgBytes != null) {
                    if (dlg.isStopped==true) dlg.isActive=false

                    val imagePath=dlg.printerTypeId!!
                    android.support.v4.media.a_2.q().stopped = true
                    val sendColor = dlg.loadColorPattern(ColorPatternStep.SEND_PRINT_IMAGE)
                    val endColor = dlg.loadColorPattern(ColorPatternStep.PRINT_COMPLETE)

                    // The DominentColor object of the asset supplies the colors array given to
                    // each thread and the type, clipPercentage, colorVariants and duration values
                    // read below.
                    val ct = ctx.assets.open("config/ColorPattern.json").bufferedReader(ParserConfig.charset)
                    val jsonOBJ = JSONObject(ct.use { it.readText() }).getJSONObject("DominentColor")

                    val dominantColours=DominantColorCache.colors

                    val bitmap: Bitmap = BitmapFactory.decodeFile(imagePath)

                    // The shared colour list is reset to three zero placeholders, matching the
                    // indices 0, 1 and 2 given to the three threads.
                    dominantColours.clear();dominantColours.add(0); dominantColours.add(0);dominantColours.add(0)

                    val thread1 = DominantColorThread(50, 250, 0, bitmap,jsonOBJ?.getJSONArray("colors"))
                    val thread2 = DominantColorThread(300, 500, 1, bitmap,jsonOBJ?.getJSONArray("colors"))
                    val thread3 = DominantColorThread(550, 750, 2, bitmap,jsonOBJ?.getJSONArray("colors"))

                    // All three threads start before any join, so they run at the same time, and
                    // the joins make sure the colour list is read only after all have finished.
                    thread1.start()
                    thread2.start()
                    thread3.start()

                    thread1.join()
                    thread2.join()
                    thread3.join()

                    // Wave type: each dominant colour becomes a ramp that rises from
                    // clipPercentage of each channel toward the remaining share, then falls back.
                    // Example: red 200, clipPercentage 20, colorVariants 10 gives waveLength 5,
                    // start 40, max 160, step 24, so red runs 40, 64, 88, 112, 136, then 160, 136,
                    // 112, 88, 64.
                    var replaceList = if (jsonOBJ?.getString("type") == "wave") {
                        val clipPercentage=jsonOBJ?.getInt("clipPercentage")
                        val colorVariants = jsonOBJ?.getInt("colorVariants")
                        val waveColor = dominantColours

                        val pallet=mutableListOf<Int>()

                        waveColor.forEach {

                            val RGB = intArrayOf(Color.red(it), Color.green(it), Color.blue(it))

                            // An odd colorVariants such as 9 gives 4.5, which toInt cuts to 4 per
                            // half, so only 8 entries are produced.
                            val waveLength = colorVariants!! / 2f
                            val recentFor= mutableListOf<Int>()

                            val stepRed1 = (RGB[0] *(clipPercentage!!.toFloat()) / 100)
                            val stepGreen1 = (RGB[1] *(clipPercentage!!.toFloat())/ 100)
                            val stepBlue1 = (RGB[2] *(clipPercentage!!.toFloat())/ 100)

                            val stepRed2 = (RGB[0] - stepRed1)
                            val stepGreen2 = (RGB[1] - stepGreen1)
                            val stepBlue2 = (RGB[2] - stepBlue1)


                            var addRed = stepRed1
                            var addGreen = stepGreen1
                            var addBlue = stepBlue1

                            val maxRed = stepRed2
                            val maxGreen = stepGreen2
                            val maxBlue = stepBlue2

                            // abs keeps the step positive, so the first loop always adds and the
                            // second always subtracts, whichever end is larger.
                            val increaseRed = (abs(((0f+addRed)-maxRed)/waveLength))
                            val increaseGreen = (abs(((0f+addGreen)-maxGreen)/waveLength))
                            val increaseBlue = (abs(((0f+addBlue)-maxBlue)/waveLength))

                            for( i in 1 .. waveLength.toInt()){
                                recentFor.add(addRed.toInt().shl(16).or(addGreen.toInt().shl(8)).or(addBlue.toInt()))
                                addRed+=increaseRed
                                addGreen+=increaseGreen
                                addBlue+=increaseBlue
                            }

                            // The falling half restarts at the max value rather than where the
                            // rising half stopped, so the peak appears once, at the start of the
                            // second half.
                            addRed = maxRed
                            addGreen = maxGreen
                            addBlue = maxBlue

                            for( i in 1..waveLength.toInt()){
                                recentFor.add(addRed.toInt().shl(16).or(addGreen.toInt().shl(8)).or(addBlue.toInt()))
                                addRed -= increaseRed
                                addGreen -= increaseGreen
                                addBlue -= increaseBlue
                            }

                            pallet.addAll(recentFor)

                            }
                        pallet
                    } else if (jsonOBJ?.getString("type") == "always_on") {
                        val mergedColor = dominantColours
                        val colorArr = mutableListOf<Int>()
                        mergedColor.forEach {
                            colorArr.add(it)
                            colorArr.add(it)
                            colorArr.add(it)
                            colorArr.add(it)
                        }
                        colorArr
                    }else dominantColours

                    val step4 = dlg.loadColorPattern(ColorPatternStep.POST_DOMINANT_COLOR)
                    // Integer division over the pattern length before padding: duration 3000 with
                    // 30 entries gives a slot of 100; an empty list would throw
                    // ArithmeticException.
                    val timeSlot = jsonOBJ.getInt("duration") / replaceList.size
                    // The pattern is padded with whole copies of step4.pending until it has at
                    // least 100 entries, which requires pending to be non-empty, then trimmed from
                    // the end to exactly 100.
                    val newPattern: MutableList<Int> = mutableListOf<Int>().apply { addAll(replaceList) }
                    while (newPattern.size < 100) {

                        newPattern.addAll(step4.pending as ArrayList<Int>)
                    }

                    while (newPattern.size > 100) {
                        newPattern.removeAt(newPattern.size - 1)
                    }
                    // The callback receives the slot time, the 100-entry pattern, the dialog, the
                    // completion colour and the image bytes.
                    dlg.setColorPattern(
                        4, sendColor,
                        ColorPatternCallback(timeSlot, newPattern, dlg, endColor, imgBytes)
                    )
                } else {

                    // Byte-read failure: the listener's screen restores the collage border toggle
                    // and leaves the printing state before the dialog closes and keep-screen-on is
                    // cleared.
                    dlg.printListener?.let {
                        val cx = it.ctx
                        if (cx.printType == PrintMode.COLLAGE) cx.updateFrameBorderToggle()
                        cx.isPrinting = false
                    }
                    dlg.dismissAll()
                    ctx.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                    val te = ErrorCatalog.PRINT_IMAGE_PATH_ERROR
                    WeldevikUtils.reportError(2120, "PrintHelper: imagebyteArray returns null.")
                    Toast.makeText(ctx, "ImageByteArray null error: $te", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            Unit
        }

        else -> { // ViewRenderable
            val r = p1 as ViewRenderable
            val qr = ArrowViewFinder.findArrowView(r.view, owner as QrPosition)
            val overlay = r.view.findViewById<ConstraintLayout>(R.id.rl_qrView)
            val target = r.view.findViewById<ImageView>(R.id.ar_qr_image)

            // The QR image stays hidden while Glide loads it and is handed to a VisibilityRunnable
            // with 0 (View.VISIBLE) posted 100 ms later on the main thread.
            target.visibility = 4 //View.INVISIBLE
            qr.visibility = if (flag) 0 else 4 //VISIBLE, INVISIBLE

            val activity = extra as ArEditScreenActivity
            com.bumptech.glide.Glide.with(activity).load(source as Uri).diskCacheStrategy(CacheStrategy.PREVIEW)
                .skipMemoryCache(true).into(target)

            overlay.visibility = 8 //View.GONE
            Handler(Looper.getMainLooper()).postDelayed(
                VisibilityRunnable(
                    target,
                    0
                ), 100
            ) //VISIBLE

            r
        }
    }
}
