package app.magnifier

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.RelativeLayout
import app.callback.CameraCallbackHolder
import app.colorpicker.ColorPickerLayout
import app.imageeditor.ui.ActionCallbackDispatcher
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity

class MagnifierController(
    activity: ArEditScreenActivity?,
    private val imageMagnifierLayout: RelativeLayout,
    private val imageViewHolder: RelativeLayout,
    private val listener: ActionCallbackDispatcher?
) {
    private val magnifierView =
        ColorPickerLayout(activity)
    private val zoomFactor = 1.0f

    fun show() {
        // The snapshot is taken only once. While the magnifier layout already has a child, show()
        // does nothing, so the bitmap is never refreshed.
        if (imageMagnifierLayout.childCount == 0) {

            // Bitmap.createBitmap throws on a zero width or height, so this needs imageViewHolder
            // to have been measured already.
            val bitmap = Bitmap.createBitmap(
                imageViewHolder.measuredWidth,
                imageViewHolder.measuredHeight,
                Bitmap.Config.ARGB_8888
            ).apply {
                val canvas = Canvas(this)
                // The holder is drawn into the bitmap now, so the magnifier shows a still copy of
                // it, not live content.
                imageViewHolder.draw(canvas)
            }
            imageMagnifierLayout.addView(magnifierView)
            magnifierView.setBitmap(bitmap)
            magnifierView.setHeight(imageViewHolder.height)
            magnifierView.setWidth(imageViewHolder.width)
            magnifierView.bringToFront()
            magnifierView.setParentView(imageMagnifierLayout)
            magnifierView.applyScale(zoomFactor)
            magnifierView.listener = CameraCallbackHolder(this, 14)
        }
    }

}
