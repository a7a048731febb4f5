package app.anniversary.listeners

import android.content.Context
import android.view.View
import app.db.entity.AnniversaryEntity
import app.inbox.ActivityRunnable
import app.inbox.ListItemClickListener

/**
 * Item taps of the inbox and anniversary lists: an anniversary opens for editing, a message opens
 * in the preview (see [ListItemClickListener]).
 */
class DateSelectionListener(@JvmField val context: Context, @JvmField val items: ArrayList<out Any>) {

    constructor(items: ArrayList<out Any>, context: Context) : this(context, items)

    fun onDateSelected(item: Any?, position: Int) {
        val row = ActivityRunnable(View(context), this, this)
        ListItemClickListener(row, position, if (item is AnniversaryEntity) 0 else 1).onClick(row.itemView)
    }
}
