/*
 * Dispatches clicks from several screens through one listener: mode 0 handles a collage image
 * slot, 1 forwards to a selectable adapter's binder, 2 applies a background colour in the gallery
 * preview, and any other mode picks or toggles an icon. The untyped target and data fields are
 * cast per mode, so a mismatched combination throws ClassCastException on the first click. The
 * index is the slot, row or icon fixed at construction.
 */
package app.collage

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import panels.PreviewBinding
import app.colorpicker2.ColorListAdapter
import preview.ScreenMode
import ui.sketch.adapters.IconAdapter
import app.icons.IconViewHolder
import app.imageeditor.ui.SelectableAdapter
import widgets.ColorBackgroundBinding
import com.elsadex.instaxsquarelink.model.ColorListModel
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity

class ClickActionListener(val target: Any?, val index: Int, val data: Any?, val mode: Int) : View.OnClickListener {

    /**
     * Builds the icon variant: the adapter becomes target, the holder becomes data, and mode 3
     * falls into the else branch, which handles every mode above 2.
     */
    constructor(adapter: IconAdapter, holder: IconViewHolder, index: Int) : this(adapter, index, holder, 3)

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val fragment = target as CollagePrintFragment
                // A tap is ignored while the fragment has an unfinished edit, so no picker or
                // selection change interrupts it.
                if (fragment.hasPendingEdit) return
                val imageView = data as CustomImageView
                // In network mode the first slot always reopens the picker even if it already
                // holds an image; other slots open it only while empty.
                if (fragment.networkMode && index == 0) {
                    fragment.openImagePicker(imageView)
                } else if (imageView.getCurrentUri() == null) {
                    fragment.openImagePicker(imageView)
                } else {
                    fragment.selectImageView(imageView)
                    // The view's current rotation and scaling are pushed to the activity through
                    // setContrastProgress and setFilterIntensity; fragment.listener must be an
                    // ImageEditorActivity whenever it is non-null, or the cast throws.
                    fragment.listener?.let { (it as ImageEditorActivity).setContrastProgress(imageView.getCurrentRotation()) }
                    fragment.listener?.let { (it as ImageEditorActivity).setFilterIntensity(imageView.getCurrentScaling()) }
                    fragment.selectedImageView = imageView
                    val state = fragment.imageStates[imageView]
                    // A view with no saved entry in imageStates keeps the editor controls as they
                    // were; only the selection changes.
                    if (state != null) {
                        val listener = fragment.listener
                        if (listener != null) {
                            val brightness = state.brightness
                            val contrast = state.contrast
                            val saturation = state.saturation
                            val filter = state.filterType
                            val activity = listener as ImageEditorActivity
                            activity.toolbarMenuFragment.setFilter(filter)
                            val correctionMenu = activity.toolbarMenuFragment.correctionMenu
                            if (correctionMenu != null) {
                                val menuBinding = correctionMenu.binding
                                // Only values inside each seek bar's range are applied
                                if (brightness >= 0) {
                                    val seekBar = menuBinding.brightnessSeekBar as CircularSeekBar
                                    if (brightness <= seekBar.max) {
                                        seekBar.progress = brightness
                                    }
                                }
                                // For example, a saved contrast of -1 leaves the bar untouched,
                                // and with a max of 100 a value of 120 is also skipped.
                                if (contrast >= 0) {
                                    val seekBar = menuBinding.contrastSeekBar as CircularSeekBar
                                    if (contrast <= seekBar.max) {
                                        seekBar.progress = contrast
                                    }
                                }
                                if (saturation >= 0) {
                                    val seekBar = menuBinding.saturationSeekBar as CircularSeekBar
                                    if (saturation <= seekBar.max) {
                                        seekBar.progress = saturation
                                    }
                                }
                            }
                        }
                    }
                }
            }
            1 -> {
                val adapter = target as SelectableAdapter
                adapter.binder.onItemChanged(index, adapter, data as RecyclerView.ViewHolder)
            }
            2 -> {
                val adapter = target as ColorListAdapter
                val listener = adapter.clickListener
                val activity = listener.activity as PreviewSaveToGalleryActivity
                // Screen mode and selected colour name are set before any check, so they change
                // even when the gradient branch returns early.
                activity.screenMode = ScreenMode.COLOR_EDIT_MODE
                val model = (listener.colors as ArrayList<*>)[index] as ColorListModel
                val colorName = model.colorName
                val bgColor = activity.backgroundColorProperties
                bgColor.selectedColorName = colorName
                if (model.isGradientSelect) {
                    // With an original colour of 0 the gradient row does nothing more; returning
                    // here also leaves selectedIndex and the row highlight unchanged.
                    if (bgColor.originalBgColor == 0) {
                        return
                    }
                    activity.setBackgroundColorAndSliders(bgColor.currentBgColorWithHSB)
                    PreviewSaveToGalleryActivity.hideViews((activity.binding.editTabLayout as PreviewBinding).hiddenLayout)
                    ((activity.binding.colorBackgroundViews as ColorBackgroundBinding).mcLayout as ConstraintLayout).visibility = View.VISIBLE
                } else {
                    val colorFromRes = model.getColorFromRes(activity)
                    // A solid colour sets both the original and the current value, dropping any
                    // earlier HSB adjustment.
                    bgColor.originalBgColor = colorFromRes
                    bgColor.currentBgColorWithHSB = colorFromRes
                    // Row 6 gets a drawable as the preview background instead of a flat fill,
                    // though its resolved colour is still stored above.
                    if (index == 6) {
                        val binding = activity.binding
                        val drawable = activity.getDrawable(2131230881)
                        (binding.previewLayout as FrameLayout).background = drawable
                    } else {
                        (activity.binding.previewLayout as FrameLayout).setBackgroundColor(colorFromRes)
                    }
                }
                adapter.selectedIndex = index
                // Redraws every row so the highlight moves from the old selection to this index.
                adapter.notifyDataSetChanged()
            }
            else -> {
                val adapter = target as IconAdapter
                if (adapter.multiSelect) {
                    val holder = data as IconViewHolder
                    // In multi-select the holder's current bindingAdapterPosition is toggled
                    // rather than the captured index, and the check box shows only when
                    // toggleSelection returns true.
                    holder.checkBox.visibility =
                        if (adapter.toggleSelection(holder.bindingAdapterPosition)) View.VISIBLE else View.INVISIBLE
                } else {
                    adapter.printActivity.onIconSelected(index)
                }
            }
        }
    }
}
