/*
 * Holds the anniversary row's binding and exposes its date, description and note views; both
 * selection listeners stay null.
 */
package app.inbox

import android.widget.TextView
import databinding.AnniversaryItemBinding

/** Row of the anniversary list. */
class AnniversaryViewHolder(@JvmField val binding: AnniversaryItemBinding) :
    ActivityRunnable(binding.root, null, null) {
    val dateView: TextView = binding.dateText
    val descriptionView: TextView = binding.descriptionText
    val noteView: TextView = binding.noteText
}
