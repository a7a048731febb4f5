/*
 * Shows a list of text items, each in a square frame built from the sketch_item layout. Creating a
 * holder checks that seven views exist in the inflated layout and fails with the resource name of
 * the first missing one. Binding sets the text and installs a click listener that carries the
 * adapter and the position.
 */
package ui.sketch.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.Guideline
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import app.adapter.SectionClickListener
import app.jalnetec.ui.UiUtils
import app.dispatch.Dispatcher
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.components.RoundedShadowView
import com.elsadex.instaxsquarelink.ui.components.SquareFrameLayout
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity
import fennerio.DispatchCallback

class TextItemAdapter(
    activity: MideNiaMyCollectionActivity,
    val items: ArrayList<out CharSequence>,
    val listener: DispatchCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var binding: Dispatcher

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.sketch_item, parent, false)
        // every view of the item layout must be present; the first one missing is reported
        var missingId = R.id.bottom_guideline
        if ((UiUtils.findViewInTree(R.id.bottom_guideline, root) as Guideline?) != null) {
            missingId = R.id.text_view
            val textView = UiUtils.findViewInTree(R.id.text_view, root) as EmojiAppCompatTextView?
            if (textView != null) {
                missingId = R.id.text_view_sub
                if ((UiUtils.findViewInTree(R.id.text_view_sub, root) as EmojiAppCompatTextView?) != null) {
                    missingId = R.id.rounded_shadow_view
                    if ((UiUtils.findViewInTree(R.id.rounded_shadow_view, root) as RoundedShadowView?) != null) {
                        missingId = R.id.left_guideline
                        if ((UiUtils.findViewInTree(R.id.left_guideline, root) as Guideline?) != null) {
                            missingId = R.id.right_guideline
                            if ((UiUtils.findViewInTree(R.id.right_guideline, root) as Guideline?) != null) {
                                missingId = R.id.top_guideline
                                if ((UiUtils.findViewInTree(R.id.top_guideline, root) as Guideline?) != null) {
                                    // Only the root frame and the main text view are kept; the
                                    // guidelines, the subtitle and the shadow view are checked but
                                    // not stored. binding is replaced for every new holder, so it
                                    // always refers to the newest one.
                                    binding = Dispatcher(
                                        root as SquareFrameLayout,
                                        textView, 0x13
                                    )
                                    return TextItemHolder(binding)
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, a layout without text_view_sub throws here with that id's resource name
        // instead of failing later during binding.
        throw NullPointerException(
            "Missing required view with ID: " + root.resources.getResourceName(missingId)
        )
    }

    override fun getItemCount() = this.items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val textHolder = holder  as TextItemHolder
        val item = items[position]
        // Setting the text on every bind overwrites whatever text a reused holder showed before.
        textHolder.textView.text = item

        val listener = SectionClickListener(this, position, 0x5)
        textHolder.itemView.setOnClickListener(listener)
    }
}
