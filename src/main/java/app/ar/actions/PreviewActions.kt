/*
 * Runs one of several preview-screen actions chosen by an integer code, so a single class can
 * serve as a plain callback or an animation step. Each branch works only on the held
 * PreviewSaveToGalleryActivity: it opens the image picker, zooms, finishes the screen now or after
 * a delay, resets edits, or builds the background color grid. Branch 5 reuses this class with code
 * 0 as its transition, and branch 2 passes the delayed finish to DelayedFinishAction.
 */
package app.ar.actions

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import app.animation.AnimationHelper
import app.colorpicker2.ColorListAdapter
import app.databinding.ImageBinding
import app.dispatch.DispatchHolder
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.ColorListModel
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import imagepicker.ui.DialogStyle
import imagepicker.ui.ImagePickerConfiguration
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity

/**
 * action selects the branch. Codes 6 and 7 both finish the activity, and any code outside 0
 * through 7 builds the color grid.
 */
class PreviewActions(
    private val activity: PreviewSaveToGalleryActivity,
    private val action: Int
) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> {
                val preview = activity
                val configuration = ImagePickerConfiguration().apply {
                    momentsLabel = preview.getString(R.string.moments)
                    albumsLabel = preview.getString(R.string.albums)
                    cancelText = preview.getString(R.string.cancel)
                    mediaType = 1
                    val label = when (0) {
                        1 -> preview.getString(R.string.image_and_video)
                        else -> preview.getString(R.string.image)
                    }
                    title = label
                    mediaLabel = label
                    theme = DialogStyle.BASIC2
                }
                val intent = Intent(preview, ImagePickerActivity::class.java).apply {
                    putExtras(Bundle().apply { putSerializable("configuration", configuration) })
                }
                // Android returns the picker's result to the activity's onActivityResult tagged
                // with request code 1058.
                preview.startActivityForResult(intent, 1058)
            }
            1 -> {
                val preview = activity
                // The zoom level is the seek bar's current progress unchanged, so zoomTo receives
                // whatever range the seek bar has.
                val seekValue = (preview.binding.imageBinding as ImageBinding).seekBar.progress
                val zoomView = preview.binding.progressListener as CustomImageView
                zoomView.zoomTo(seekValue)
            }
            2 -> {
                val uiHandler = Handler(Looper.getMainLooper())
                val runnable = DelayedFinishAction(activity, 4)
                // The finish step is posted to the main looper 50 ms later rather than run inline,
                // so it runs after the current main-thread work.
                uiHandler.postDelayed(runnable, 50L)
            }
            3 -> {
                val preview = activity
                preview.onConnectionChanged(true)
            }
            4 -> {
                val preview = activity
                // The overall reset comes first, then the image tab is shown, then the per-section
                // resets run in this order.
                preview.resetAllAdjustments()
                preview.showImageTab()
                preview.resetImageAdjustments(true)
                preview.resetFilter()
                preview.resetColorAdjustments()
            }
            5 -> {
                val preview = activity
                val transition = PreviewActions(preview, 0)
                // AnimationHelper is given a PreviewActions with code 0, the picker branch above,
                // as the action to run.
                AnimationHelper.animate(preview, transition)
                preview.resetImageAdjustments(true)
                preview.resetFilter()
                preview.resetColorAdjustments()
            }
            6, 7 -> {
                val preview = activity
                preview.finish()
            }
            else -> {
                val preview = activity
                // Twelve entries. The gradient entry is the only one created with the extra true
                // flag, and it uses the same color id as white.
                val items = arrayListOf(
                    ColorListModel(R.drawable.bg_gradient, 2131100517, "gradient", true),
                    ColorListModel(R.drawable.bg_white, 2131100517, "white"),
                    ColorListModel(R.drawable.bg_black, 2131100518, "black"),
                    ColorListModel(R.drawable.bg_pink, 2131100519, "pink"),
                    ColorListModel(R.drawable.bg_red, 2131100520, "red"),
                    ColorListModel(R.drawable.bg_orange, 2131100521, "orange"),
                    ColorListModel(R.drawable.bg_transparent, 2131100514, "transparent"),
                    ColorListModel(R.drawable.bg_yellow, 2131100522, "yellow"),
                    ColorListModel(R.drawable.bg_green, 2131100523, "green"),
                    ColorListModel(R.drawable.bg_cyan, 2131100524, "cyan"),
                    ColorListModel(R.drawable.bg_blue, 2131100515, "blue"),
                    ColorListModel(R.drawable.bg_violet, 2131100516, "violet")
                )
                val adapter = ColorListAdapter(items, preview.binding.colorBinding.colorList, DispatchHolder(preview, items, 8))
                preview.binding.colorBinding.colorList.setAdapter(adapter)
                // Index 1 is the white entry, which matches the container background set below
                // from the same color id. notifyDataSetChanged rebinds the rows so the marker
                // appears.
                adapter.selectedIndex = 1
                adapter.notifyDataSetChanged()
                preview.binding.colorContainer.setBackgroundColor(ContextCompat.getColor(preview, 2131100517))
                // Six columns over twelve items give two rows, which matches ColorListAdapter's
                // item height of half the list's measured height.
                preview.binding.colorBinding.colorList.setLayoutManager(GridLayoutManager(preview, 6))
            }
        }
    }
}
