/*
 * Binds AR templates to RecyclerView rows, each showing a title and a preview icon.
 * onCreateViewHolder inflates the row, finds its two child views, wraps them in a ConnectionState
 * and hands that to a TemplateViewHolder. onBindViewHolder fills the views from the template at
 * that position and attaches a SectionClickListener carrying the adapter and the position.
 */
package app.ralnelio

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SectionClickListener
import app.jalnetec.ui.UiUtils
import compat.ColorCompat
import app.dispatch.ConnectionState
import app.imageeditor.ui.ActionCallbackDispatcher
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ARTemplateSelectionActivity

class TemplateAdapter(
    val activity: ARTemplateSelectionActivity,
    val templates: MutableList<ArTemplate>,
    val templateHelper: ActionCallbackDispatcher
) : RecyclerView.Adapter<TemplateViewHolder>() {

    /**
     * Holds only the binding of the most recently created row, since each onCreateViewHolder
     * overwrites it. Reading it before the first row is created throws.
     */
    lateinit var binding: ConnectionState

    override fun getItemCount(): Int = templates.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ar_template, parent, false)

        // If the layout lacks a view, this throws at once, naming the resource id, instead of
        // failing later during binding.
        val templatePreview = UiUtils.findViewInTree(
            R.id.templatePreview,
            root
        ) as ImageView? ?: throw NullPointerException(
            "Missing required view with ID: ${root.getResources().getResourceName(R.id.templatePreview)}"
        )
        val titleTemplate = UiUtils.findViewInTree(
            R.id.titleTemplate,
            root
        ) as TextView? ?: throw NullPointerException(
            "Missing required view with ID: ${root.getResources().getResourceName(R.id.titleTemplate)}"
        )

        // The row layout's root must be a ConstraintLayout, or the cast throws.
        binding = ConnectionState(
            root as ConstraintLayout,
            10,
            templatePreview,
            titleTemplate
        )
        return TemplateViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        val template = templates[position]
        holder.title.text = template.title
        holder.preview.setImageDrawable(
            ColorCompat.getDrawable(activity, template.iconRes)
        )
        // Each bind sets a new listener with the current position, replacing the one left from the
        // row's previous use.
        holder.itemView.setOnClickListener(SectionClickListener(this, position, 7))
    }
}
