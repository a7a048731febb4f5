/*
 * Exposes a template row's title and preview views, taken from its ConnectionState binding, whose
 * root becomes the item view.
 */
package app.ralnelio

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.ConnectionState

class TemplateViewHolder(mainItemView: ConnectionState) : RecyclerView.ViewHolder(mainItemView.root as ConstraintLayout) {
    val title: TextView = mainItemView.titleTemplate as TextView
    val preview: ImageView = mainItemView.templatePreview as ImageView
}
