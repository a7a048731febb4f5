/*
 * Holder for sketch thumbnails. Its root view comes from the adapter's most recent binding, it
 * exposes the image view, and it hides the check-mark view when it is created.
 */
package ui.sketch.adapters

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.dispatch.MultiHolder
import com.elsadex.instaxsquarelink.ui.components.SquareFrameLayout

class SketchThumbHolder(adapter: SketchThumbAdapter, itemview: MultiHolder) :
    RecyclerView.ViewHolder(adapter.binding.source as SquareFrameLayout) {
    val imageView: ImageView = itemview.extra as ImageView

    init {
        val imageCheckedIcon: View = itemview.secondary as ImageView
        imageCheckedIcon.visibility = View.INVISIBLE
    }
}
