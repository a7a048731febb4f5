package app.inbox2

import app.inbox.ActivityRunnable
import databinding.InboxItemBinding

/** Row of the inbox grid. */
class InboxItemViewHolder(@JvmField val binding: InboxItemBinding) : ActivityRunnable(binding.root, null, null)
