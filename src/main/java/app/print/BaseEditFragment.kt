/*
 * Abstract base for the editor fragments. On attach it binds to its host activity as a
 * BaseEditFragmentListener, and it leaves the per-screen editing work (setup, preview rendering,
 * colour matrices, slider and option callbacks) to subclasses. It supplies shared helpers: a
 * one-second click debounce kept in lastClickTime, a snapshot of a laid-out RelativeLayout into a
 * bitmap, an out-of-paper dialog, a processing dialog, and a 3D LUT pass that writes the print
 * image out again and returns the new path. The processing dialog and LUT helpers call
 * requireContext, so they may run only while the fragment is attached.
 */
package app.print

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.SystemClock
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.FilterMode
import app.jalnetec.state.ThreeDLutHandler
import app.jalnetec.util.WeldevikUtils
import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.PrintCallback as ImageEditorParams
import app.imageeditor.ui.ImageEditorTask
import app.imageeditor.ui.PrintImageHandler
import app.imageeditor.ui.QrPositionAnimator
import app.logging.Logger2
import com.elsadex.instaxsquarelink.R
import java.io.File

/**
 * Base fragment for the editor screens; the host activity must implement
 * [BaseEditFragmentListener].
 */
abstract class BaseEditFragment : Fragment() {

    /**
     * Set in onAttach from the host context and null before that.
     */
    @JvmField
    var listener: BaseEditFragmentListener? = null

    /**
     * Elapsed-realtime stamp in milliseconds of the last click that isClickAllowed let through.
     */
    @JvmField
    var lastClickTime: Long = 0

    companion object {
        @JvmStatic
        fun isClickAllowed(fragment: BaseEditFragment): Boolean {
            // A click within 1000 ms of the last allowed one is refused and does not move the
            // stamp. For example, a click allowed at 5000 ms means a click at 5600 is refused and
            // one at 6100 is allowed.
            if (SystemClock.elapsedRealtime() - fragment.lastClickTime < 1000) return false
            fragment.lastClickTime = SystemClock.elapsedRealtime()
            return true
        }

        @JvmStatic
        fun captureLayout(layout: RelativeLayout, vararg additionalViews: View): Bitmap {
            // Sized from the measured dimensions, so the layout must already be measured; a zero
            // width or height makes createBitmap throw.
            val bmp = Bitmap.createBitmap(layout.measuredWidth, layout.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            // Filling with white first makes transparent parts of the views come out white in the
            // ARGB bitmap.
            canvas.drawColor(Color.WHITE)
            layout.draw(canvas)
            // Extra views are painted after the layout, so they land on top of it, and each is
            // drawn at the canvas origin because no offset is applied here.
            for (v in additionalViews) {
                v.draw(canvas)
            }
            return bmp
        }
    }

    open fun canProceed(): Boolean {
        return true
    }

    /**
     * Subclass contract. Of these, the base class itself calls only onSliderChanged,
     * onOptionSelected and onEditFinished, through the three aliases below.
     */
    abstract fun setupEditor(params: ImageEditorParams)
    abstract fun renderPreview(brightnessChanged: Boolean, contrastChanged: Boolean, saturationChanged: Boolean, imagePath: String?, resultCallback: PrintImageHandler)
    abstract fun applyColorMatrix(matrix: ColorMatrix, lutMode: FilterMode, activeTask: ImageEditorTask)
    abstract fun applyColorAdjust(matrix: ColorMatrix, brightness: Int?, contrast: Int?, saturation: Int?)
    abstract fun onEditFinished()
    open fun onReset() {
        /* no-op by default */
    }

    open fun onOptionChanged(option: QrPositionAnimator) {
        /* default: no-op */
    }

    open fun createOverlayView(): View? {
        return null
    }

    open fun canCloseOnBack(): Boolean = true

    open fun hasChanges(): Boolean = false

    abstract fun onSliderChanged(index: Int)
    abstract fun onOptionSelected(index: Int, enabled: Boolean)
    abstract fun onToggled(enabled: Boolean)
    abstract fun onIndexChanged(index: Int)

    // The names the correction menu's callback (DelegatingHandler) uses: the rotation slider, the
    // zoom slider, and the snap back into the crop bounds around a zoom drag.
    fun scrollToItem(index: Int) = onSliderChanged(index)

    fun setItemSelected(index: Int, enabled: Boolean) = onOptionSelected(index, enabled)

    fun refreshItems() = onEditFinished()

    /**
     * Final so that every subclass keeps the listener check; a host that is not a
     * BaseEditFragmentListener makes attachment fail with a RuntimeException.
     */
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseEditFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("Activity must implement BaseEditFragment.BaseEditFragmentListener")
        }
    }

    fun showRetryDialog(closeOnOk: Boolean) {
        val builder = AlertDialog.Builder(context)
        val message = context?.getString(R.string.run_out_of_paper)
        builder.setMessage(message)

        val cancelableBuilder = builder.setCancelable(true)
        // DialogClickListener with kind 1 takes its fragment branch: when closeOnOk is true it
        // only dismisses the dialog, otherwise it opens TopScreenActivity from this fragment's
        // context.
        cancelableBuilder.setPositiveButton(
            context?.getString(2131951802),
            DialogClickListener(closeOnOk, this, 1)
        )
        builder.show()
    }

    fun showProcessingDialog(showCancel: Boolean) {
        val activity = requireContext()
        DialogUtils.showDialog(
            activity, null,
            ActionCallbackDispatcher(this, 23),
            6
        )
    }

    fun applyLut3dAndSave(mainBitmapPath: String): String {

        // The path must decode to a bitmap, because its width and height are read from the result
        // straight away.
        val originalFile =
            BitmapFactory.decodeFile(mainBitmapPath)
        Logger2.logDebug("3d LUT processing started. img size = [${originalFile.width}, ${originalFile.height}]")

        var originalAfterLutApplied = originalFile
        // Any exception from the LUT step leaves the unprocessed bitmap in place, so printing goes
        // on with the original image after a toast and a crash record tagged 2504.
        try {
            val processedBitmap = ThreeDLutHandler.getInstance().applyLut(requireContext(), originalFile)
            originalAfterLutApplied = processedBitmap
        } catch (e: Exception) {
            originalAfterLutApplied = originalFile
            Toast.makeText(
                requireContext(),
                "3D Lut process error. Resuming with normal print.",
                Toast.LENGTH_SHORT
            ).show()
            WeldevikUtils.recordCrash(e, 2504, "3D Lut process error")
        }
        Logger2.logDebug("3d LUT processing finished")

        // The lut_3d folder under the cache dir is only passed to f below; the bitmap itself is
        // saved into the temp image dir.
        val savePhotoFolder = File(requireContext().cacheDir.path, "lut_3d")
        if (savePhotoFolder.exists().not()) {
            savePhotoFolder.mkdir()
        }

        val imageFileName = "print_img_3dlut"
        val bitmapFile = DialogUtils.saveBitmapToFile(
            originalAfterLutApplied,
            DialogUtils.getTempImageDir(requireContext()),
            imageFileName
        )

        // The saved file's path, the lut_3d folder and the numbers 105, 800 and 800 are handed to
        // f, and its result is the returned path; the !! makes a null result throw a
        // NullPointerException.
        val fullPrintImagePathAfterProcessing = android.support.v4.media.a_2.f(
            bitmapFile.path!!,
            105,
            savePhotoFolder,
            800,
            800
        )

        return fullPrintImagePathAfterProcessing!!
    }
}
