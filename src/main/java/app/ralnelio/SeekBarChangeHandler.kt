/*
 * Routes seek-bar events to the editor activity or to a stamp fragment, depending on kind. Kinds
 * 0, 1 and 2 act only in onProgressChanged and cast target to the activity. Every other kind acts
 * only when tracking stops and casts target to SeekBarFragment. A target that does not match its
 * kind throws ClassCastException on the first event. The denoise path reads the fragment's backup
 * image, writes stampImage, pushes a history step, then redraws and notifies the change listener,
 * in that order.
 */
package app.ralnelio

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.dordato.texteditor.texteditor.components.AutoResizeTextView
import app.jalnetec.display.PrintContentType
import app.edit.DenoiseStep
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc
import app.tools.SeekBarFragment

/** Seek-bar listener of the editor activity.
 *  Variants: 0 = image scale · 1 = doodle value · 2 = text box rotation or doodle value ·
 *  any other = removes small components from the stamp image of a [SeekBarFragment] when tracking stops. */
class SeekBarChangeHandler(private val target: Any, private val kind: Int) : SeekBar.OnSeekBarChangeListener {

    private fun handleSeekStart(seekBar: SeekBar) = Unit
    private fun handleSeekStop(seekBar: SeekBar) = Unit

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (kind) {
            0 -> (target as ArEditScreenActivity).run {
                // The scale is progress / 100 + 0.5, so 0 gives 0.5, 50 gives 1.0 and 100 gives
                // 1.5.
                if (progress in 0..100) {
                    binding.imageContainer.apply {
                        (progress / 0x64.toFloat() + 0.5f).let { // 100.0f
                            scaleX = it
                            scaleY = it
                        }
                    }
                }

                // The bottom bar is shown once the slider leaves 50 (scale 1.0) in text or sketch
                // mode. This path never hides it.
                if (ArEditScreenActivity.currentEditType in arrayOf(PrintContentType.TEXT, PrintContentType.SKETCH) && progress != 0x32) // 50
                    binding.bottomBar.visibility = View.VISIBLE
            }

            1 -> if (fromUser) (target as ArEditScreenActivity).doodleEditor.adjustValue(progress)

            2 -> {
                if (ArEditScreenActivity.currentEditType == PrintContentType.TEXT) {
                    (target as ArEditScreenActivity).apply {
                        // The step is skipped while isSeekBarMoved reports true. Otherwise
                        // sessionCounter records the progress even when the change did not come
                        // from the user.
                        if (!ArEditScreenActivity.isSeekBarMoved(this)) {
                            ArEditScreenActivity.sessionCounter = progress

                            if (fromUser) {
                                var prevAngle = 0x32 // 50

                                // Maps the current text box rotation onto the 0..100 slider range.
                                arTextEditor?.let { editor ->
                                    try {
                                        val rot = editor.textEditor.activeView?.findViewById<FrameLayout>(R.id.filterImgLyt)?.rotation ?: 0.0f
                                        // Rotation maps as degrees / 3.6 + 50, so -180° gives 0,
                                        // 0° gives 50 and 180° gives 100. toInt truncates toward
                                        // zero, so -1° gives 49. A result outside 0..100, such as
                                        // 270° giving 125, keeps the default of 50.
                                        val angle = (rot / 3.6f + 0x32).toInt()
                                        if (angle in 0..100) prevAngle = angle
                                    }
                                    catch (e: Exception) { e.printStackTrace() }
                                }

                                arTextEditor?.let { editor ->
                                    editor.textEditor.activeView?.findViewById<AutoResizeTextView>(R.id.capture_preview_thumbnail)?.adjustTextSize()
                                    editor.textEditor.applySliderValue(progress, prevAngle)
                                }
                            }

                            // Runs for programmatic progress changes too, not only for user drags.
                            arTextEditor?.resizeTextView()
                        }
                    }
                }
                else if (ArEditScreenActivity.currentEditType == PrintContentType.DOODLE && fromUser)
                    (target as ArEditScreenActivity).doodleEditor.adjustValue(progress)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) = handleSeekStart(seekBar)

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (kind) {
            // The activity kinds need no action when tracking stops.
            0, 1, 2 -> Unit
            else -> (target as SeekBarFragment).settings?.let {
                val progress = seekBar.progress

                it.setProgress(progress)

                // The threshold uses the value read back from settings after setProgress, not the
                // raw seek-bar value.
                val level = it.progress

                // A level of 0 skips processing and restores the untouched backup image.
                val resultNewBitmap = if (level != 0) {
                    val backupImage = it.backupImage
                    val strokeWidth = it.strokeWidth
                    val sourceMat = Mat(backupImage.width, backupImage.height, CvType.CV_8UC4)

                    Utils.bitmapToMat(backupImage, sourceMat)

                    val channels = ArrayList<Mat>()

                    Core.split(sourceMat, channels)

                    // bitmapToMat yields RGBA, so channel 3 is alpha. Components are found
                    // wherever alpha is non-zero.
                    val alphaMask = channels[3]
                    val labels = Mat(backupImage.width, backupImage.height, CvType.CV_8UC1)
                    val stats = Mat.zeros(0, 0, CvType.CV_8UC1)

                    val centroids = Mat.zeros(0, 0, CvType.CV_8UC1)
                    // Each stats row describes one label, with columns 0 to 4 holding left, top,
                    // width, height and area.
                    Imgproc.connectedComponentsWithStats(alphaMask, labels, stats, centroids)

                    // Clears the alpha of every component whose area is below the threshold.
                    for (label in 0 until stats.rows()) {
                        // The threshold scales with the level. For example, strokeWidth 5 at level
                        // 4 clears every component smaller than 20 pixels.
                        if (stats.get(label, 4)[0] < strokeWidth * level) {
                            val left = stats.get(label, 0)[0]
                            val top = stats.get(label, 1)[0]
                            val width = stats.get(label, 2)[0]
                            val height = stats.get(label, 3)[0]
                            var row = top.toInt()
                            val rowEnd = height.toInt() + row

                            while (row < rowEnd) {
                                var col = left.toInt()
                                val colEnd = width.toInt() + col
                                while (col < colEnd) {
                                    // Only the bounding box is scanned, and each pixel's label is
                                    // checked. This stops a neighbouring component that overlaps
                                    // the box from being cleared too.
                                    if (labels.get(row, col)[0].toInt() == label)
                                        alphaMask.put(row, col, *doubleArrayOf(0.0))

                                    col++
                                }
                                row++
                            }
                        }
                    }

                    val matNew = Mat(backupImage.width, backupImage.height, CvType.CV_8UC4, Scalar(255.0, 255.0, 255.0))

                    // Pixels whose mask value is zero keep the Scalar fill instead of the source
                    // pixel.
                    sourceMat.copyTo(matNew, alphaMask)

                    val bitmap = Bitmap.createBitmap(matNew.cols(), matNew.rows(), Bitmap.Config.ARGB_8888)
                    Utils.matToBitmap(matNew, bitmap, true)
                    // Native Mat memory is freed only after the result has been converted into a
                    // Java bitmap.
                    sourceMat.release(); labels.release(); stats.release(); centroids.release(); matNew.release(); channels.forEach(Mat::release)

                    bitmap
                }
                else it.backupImage

                it.stampImage = resultNewBitmap

                // The history step holds a separate mutable copy of the result, together with the
                // backup image, the stamp transform and the progress.
                it.history.push(DenoiseStep(
                    resultNewBitmap.copy(resultNewBitmap.config, true),
                    it.backupImage,
                    it.stampTransform,
                    progress,
                ))
                it.editView?.invalidate()
                // The view is invalidated before the listener is notified.
                it.changeListener?.onStampChanged()
            }
        }
    }
}
