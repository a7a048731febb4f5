package app.inbox

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.anniversary.listeners.DateSelectionListener

/** A list row that knows the selection listener of the anniversary list or of the inbox. */
open class ActivityRunnable(
    view: View,
    @JvmField val anniversaryListener: DateSelectionListener?,
    @JvmField val inboxListener: DateSelectionListener?
) : RecyclerView.ViewHolder(view)
