/*
 * Shows a colour magnifier over a snapshot of the image holder. show draws imageViewHolder into a
 * new ARGB_8888 bitmap of its measured size, adds the magnifier to imageMagnifierLayout with that
 * bitmap and the holder's size, and applies a fixed zoom of 1.0. Colours picked in it reach the
 * listener as hex strings through onColorPicked.
 */
package app.magnifier

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.RelativeLayout
import app.camera.CameraCallbackHolder
import app.colorpicker.ColorPickerLayout
import app.imageeditor.ui.ActionCallbackDispatcher
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity

class MagnifierController(
    activity: ArEditScreenActivity?,
    private val imageMagnifierLayout: RelativeLayout,
    private val imageViewHolder: RelativeLayout,
    private val listener: ActionCallbackDispatcher?
) {
    /**
     * Without an activity, the layout's context is cast to BaseScreenActivity, which throws
     * ClassCastException for any other context.
     */
    private val magnifierView =
        ColorPickerLayout(activity ?: imageMagnifierLayout.context as app.print.BaseScreenActivity)
    private val zoomFactor = 1.0f

    /** The magnifier picked [hex]: the editor's listener gets it. */
    fun onColorPicked(hex: String) {
        listener?.invoke(hex)
    }

    /** The AR text editor's name for showing the colour magnifier. */
    fun showPreview() = show()

    fun show() {
        // Only an empty layout gets a magnifier, so calling show again while one is attached does
        // nothing. The holder must already be measured, because createBitmap rejects a zero width
        // or height.
        if (imageMagnifierLayout.childCount == 0) {

            val bitmap = Bitmap.createBitmap(
                imageViewHolder.measuredWidth,
                imageViewHolder.measuredHeight,
                Bitmap.Config.ARGB_8888
            ).apply {
                val canvas = Canvas(this)
                imageViewHolder.draw(canvas)
            }
            imageMagnifierLayout.addView(magnifierView)
            magnifierView.bitmap = bitmap
            magnifierView.height = imageViewHolder.height.toFloat()
            magnifierView.width = imageViewHolder.width.toFloat()
            magnifierView.bringToFront()
            magnifierView.setParentView(imageMagnifierLayout)
            magnifierView.applyScale(zoomFactor)
            magnifierView.listener = CameraCallbackHolder(this, 14)
        }
    }

}
