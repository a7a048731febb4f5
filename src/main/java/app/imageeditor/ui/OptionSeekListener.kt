/*
 * Serves as the item click handler for a menu list and as the seek bar callback for
 * ImageCorrectionMenu, with role choosing the seek bar behaviour. Selecting an item either adds a
 * speech bubble or opens MideNiaMyCollectionActivity to pick an icon, after storing a deferred
 * value in a static field of that activity. Seek bar roles 1 to 3 rebuild the colour matrix, role
 * 4 drives applyPrintState and any other role drives updatePrint, each only for changes the user
 * makes. onItemClick picks a row's icon image by matching its label against localized strings and
 * loads it with Glide.
 */
package app.imageeditor.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import app.adapter.ItemListener
import app.animation.AnimationHelper
import navigation.DeleteNavigation
import app.crop.SeekBarCallbacks
import com.bumptech.glide.Glide
import com.bumptech.glide.c_2
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity

class OptionSeekListener(val parentMenu: ImageCorrectionMenu, val role: Int) : ItemListener,
    SeekBarCallbacks {

    override fun onItemSelected(position: Int) {
        val menu = parentMenu
        if (position == 0) {
            // The host must be an ImageEditorActivity or null; null skips the call.
            val activity = (menu.callback.target as BottomMenuFragment).callback
            (activity as ImageEditorActivity?)?.addSpeechBubble()
        } else {
            val activity = (menu.callback.target as BottomMenuFragment).callback
            // If there is no host, deferTop is null and the !! below throws NullPointerException.
            val deferTop = if (activity != null) {
                c_2.w(activity as ImageEditorActivity, true, true, 2)
            } else {
                null
            }
            // Stored before the launch, so the value is in place when MideNiaMyCollectionActivity
            // starts.
            MideNiaMyCollectionActivity.topClickDeferred = deferTop!!

            // The menu's context must be an Activity, otherwise this cast throws.
            val ctx = menu.context as Activity
            val intent = Intent(ctx, MideNiaMyCollectionActivity::class.java).apply {
                putExtra("deleteNavigation", DeleteNavigation.DEFAULT)
                putExtra("icon_selection_for_editor", true)
                // Shifted by one because position 0 is the speech bubble: position 1 sends type 0.
                putExtra("intent_data_selected_icon_type", position - 1)
            }
            // Request code 106 identifies this launch when its result comes back to ctx.
            ctx.startActivityIfNeeded(intent, 106)
        }
    }

    override fun onStartTrackingTouch(seekBar: CircularSeekBar) {
        when (role) {
            // Role 4 reports the start of a drag with true as the second flag; every other role
            // starts tracking on AnimationHelper instead.
            4 -> parentMenu.callback.applyPrintState(seekBar.progress, true, false)
            else -> AnimationHelper.startTracking(seekBar)
        }
    }

    override fun onProgressChanged(seekBar: CircularSeekBar, progress: Int, fromUser: Boolean) {
        when (role) {
            // Only changes made by the user count, so progress set in code, as in resetSliders,
            // does nothing here and the caller must report it itself.
            1 -> if (fromUser) ImageCorrectionMenu.pushColorMatrix(parentMenu)
            2 -> if (fromUser) ImageCorrectionMenu.pushColorMatrix(parentMenu)
            3 -> if (fromUser) ImageCorrectionMenu.pushColorMatrix(parentMenu)
            4 -> if (fromUser) parentMenu.callback.applyPrintState(progress, false, false)
            else -> if (fromUser) parentMenu.callback.updatePrint(progress)
        }
    }

    override fun onStopTrackingTouch(seekBar: CircularSeekBar) {
        // Called for every role, including role 4, which never called startTracking.
        AnimationHelper.stopTracking(seekBar)
    }

    override fun onItemClick(position: Int, itemView: View, model: Any?) {
        // model must be a non-null String, otherwise the cast throws.
        val data = model as String
        val icon = itemView.findViewById<View>(R.id.sendIcon1) as ImageView
        val overlay = itemView.findViewById<View>(R.id.sendImage1_overlay) as ImageView
        val menu = parentMenu
        // Labels are compared with strings looked up at click time in the current locale; a label
        // that matches none gets circle_4.
        val resource = when {
            data == menu.context.getString(R.string.edit_menu_none) -> R.drawable.circle_4
            data == menu.context.getString(R.string.edit_menu_eraser_small) -> R.drawable.icon_free
            data == menu.context.getString(R.string.edit_menu_eraser_medium) -> R.drawable.icon_media
            data == menu.context.getString(R.string.edit_menu_eraser_large) -> R.drawable.icon_collage_
            data == menu.context.getString(R.string.edit_menu_eraser_round) -> R.drawable.icon_round
            data == menu.context.getString(R.string.label_text) -> R.drawable.ic_text
            else -> R.drawable.circle_4
        }

        // Only show overlay icon for "none" option
        overlay.visibility = when (data) {
            menu.context.getString(R.string.edit_menu_none) -> View.VISIBLE
            else -> View.INVISIBLE
        }

        // state is fixed at OverlayType.NONE, so the row whose position equals that value always
        // shows circle_4, whatever its label.
        if (position != menu.state.value) {
            val requestManager = Glide.with(menu.context)
            requestManager.`as`(Drawable::class.java).load(resource).apply(RequestOptions().centerCrop()).into(icon)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = true
            // Draws the icon through a software layer with an anti-aliasing, bitmap-filtering
            // paint.
            icon.setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
        } else {
            when (data) {
                menu.context.getString(R.string.edit_menu_none),
                menu.context.getString(R.string.edit_menu_eraser_small),
                menu.context.getString(R.string.edit_menu_eraser_medium),
                menu.context.getString(R.string.edit_menu_eraser_large),
                menu.context.getString(R.string.edit_menu_eraser_round),
                menu.context.getString(R.string.label_text)
                -> {}

                else -> {}
            }
            val requestManager = Glide.with(menu.context)
            requestManager.`as`(Drawable::class.java).load(R.drawable.circle_4).apply(RequestOptions().centerCrop()).into(icon)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = true
            icon.setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
        }
    }
}
