/*
 * Opens a web address built for the shown message when clicked, in one of two modes.
 */
package app.inbox2

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import app.anniversary.listeners.ActionRunnable
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity

class InboxPreviewUrlClickListener private constructor(
        private val mode: Int,
        private val activity: InboxPreviewActivity,
        private val sourceId: Int
) : View.OnClickListener {

    /**
     * The two public constructors differ only in argument order: (sourceId, activity) gives mode 0
     * and (activity, sourceId) gives mode 1.
     */
    constructor(sourceId: Int, activity: InboxPreviewActivity) :
            this(0, activity, sourceId)

    constructor(activity: InboxPreviewActivity, sourceId: Int) :
            this(1, activity, sourceId)

    override fun onClick(v: View) {
        val id = sourceId
        with(activity) {
            when (mode) {
                // Mode 0 opens the address at once with "?edit=true" appended.
                0 -> {
                    val url = android.support.v4.media.a_2.o(id) +
                            inboxEntity?.serverUid +
                            "?edit=true"
                    this.openUri(Uri.parse(url))
                }
                else -> {
                    // Mode 1 is gated by isClickAllowed(2000), leaves off the suffix, and hands
                    // the address to an ActionRunnable posted on the main looper 500 ms later.
                    if (isClickAllowed(2000)) {
                        val url = android.support.v4.media.a_2.o(id) +
                                inboxEntity?.serverUid
                        Handler(Looper.getMainLooper()).postDelayed(ActionRunnable(this,
                                url, 1), 500)
                    }
                }
            }
        }
    }
}
