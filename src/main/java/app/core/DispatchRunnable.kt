/*
 * DispatchRunnable is a Runnable carrying one int value and one owner object, and run() chooses
 * how to use them by the what code. The two typed constructors fix what at 3 for a RecyclerView
 * scroll and at 2 for EmojiCompat init results sent to a copied callback list. The general
 * constructor covers stream delivery (0), a handler request (1), a position callback (4) and, for
 * higher codes, switching FontgenicStillActivity between its still-crop and stamp-editing layouts.
 */
package app.core

import android.view.View
import androidx.emoji2.text.EmojiCompat
import compat.ColorCompat
import app.ar.tools.StateMapper
import app.trace.TaskTrace
import app.transport.StreamState
import app.ui.PositionCallback
import app.util.CommonUtils
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.instaxsquarelink.R
import com.google.common.base.Preconditions
import jp.co.elsadex.fontgenic.still.FontgenicStillActivity

class DispatchRunnable : Runnable {
    val what: Int
    val owner: Any
    val value: Int
    /**
     * Only the callback-list constructor sets throwable, and it is passed to onFailed even when
     * null.
     */
    private var throwable: Throwable? = null

    constructor(value: Int, what: Int, owner: Any) {
        this.what = what
        this.owner = owner
        this.value = value
    }

    constructor(position: Int, view: RecyclerView) {
        this.what = 3
        this.value = position
        this.owner = view
    }

    constructor(callbacks: List<*>, loadState: Int, throwable: Throwable?) {
        this.what = 2
        CommonUtils.checkNotNull(callbacks, "initCallbacks cannot be null")
        // Copying the list means later changes to the caller's list do not change who gets
        // notified.
        this.owner = ArrayList(callbacks)
        this.value = loadState
        this.throwable = throwable
    }

    override fun run() {
        when (this.what) {
            0 -> {
                val state = owner as StreamState
                // begin is paired with end in the outer finally, so the trace closes even if
                // handleFailure throws.
                TaskTrace.begin()
                try {
                    try {
                        val reader = state.deframer
                        val numMessages = value
                        // A count of zero or less throws inside the inner try, so it goes to
                        // handleFailure rather than out of run().
                        Preconditions.checkArgument(numMessages > 0, "numMessages must be > 0")
                        // A closed reader gets neither the added count nor a deliver call; value 3
                        // on an open reader adds 3 to pendingDeliveries before deliver runs.
                        if (!reader.isClosed()) {
                            reader.pendingDeliveries += numMessages.toLong()
                            reader.deliver()
                        }
                    } catch (e: Throwable) {
                        state.handleFailure(e)
                    }
                } finally {
                    TaskTrace.end()
                }
            }
            1 -> {
                (owner as RequestHolder).handler.request(value)
            }
            2 -> {
                val callbacks = owner as ArrayList<*>
                val size = callbacks.size
                // A value of 1 means success and calls onInitialized on each callback; any other
                // value calls onFailed on each.
                if (value != 1) {
                    for (i in 0 until size) {
                        (callbacks[i] as EmojiCompat.InitCallback).onFailed(throwable)
                    }
                } else {
                    for (i in 0 until size) {
                        (callbacks[i] as EmojiCompat.InitCallback).onInitialized()
                    }
                }
            }
            3 -> {
                (owner as RecyclerView).smoothScrollToPosition(value)
            }
            4 -> {
                (owner as PositionCallback).onPosition(value)
            }
            else -> {
                // Mapped states other than 0 and 1 change nothing.
                val videoDimensions = StateMapper.mapState(value)
                val result = owner as FontgenicStillActivity

                when (videoDimensions) {
                    // State 0 shows the still image with the crop and take-stamp controls, hides
                    // the preview, header and stamp editing, and sets mode 4 only when editState
                    // exists.
                    0 -> {
                        result.cameraPreviewFragment.view?.visibility = View.GONE
                        result.stillImageView.visibility = View.VISIBLE
                        result.cropView.visibility = View.VISIBLE
                        result.takeStampCtl.visibility = View.VISIBLE
                        result.headerCtl.visibility = View.GONE
                        result.stampEditView.visibility = View.GONE
                        result.stampEditCtl.visibility = View.GONE
                        result.editCaptureCtl.visibility = View.GONE
                        result.editState?.mode = 4
                        result.previousStampMode = 1
                        result.stampEditView.setBackgroundColor(
                            ColorCompat.getColor(
                                result,
                                R.color.colorWarmGrey
                            )
                        )

                        // The EDIT_CONTROL fragment is removed only if found, and commit schedules
                        // the removal rather than running it at once.
                        val editControlFragment =
                            result.supportFragmentManager.findFragmentByTag("EDIT_CONTROL")

                        if (editControlFragment != null) {
                            val supportFragmentManager = result.supportFragmentManager
                            val transaction = supportFragmentManager.beginTransaction()

                            transaction.remove(editControlFragment)
                            transaction.commit()
                        }
                    }
                    // State 1 brings back the camera preview with the header, stamp-edit and
                    // capture controls, and hides the still image and crop view.
                    1 -> {
                        result.cameraPreviewFragment.view?.visibility = View.VISIBLE
                        result.cropView.visibility = View.GONE
                        result.stillImageView.visibility = View.GONE
                        result.cropView.visibility = View.GONE
                        result.stampEditView.visibility = View.VISIBLE
                        result.takeStampCtl.visibility = View.GONE
                        result.headerCtl.visibility = View.VISIBLE
                        result.stampEditCtl.visibility = View.VISIBLE
                        result.editCaptureCtl.visibility = View.VISIBLE
                        val menu = result.bottomNavigationView.menu

                        val childCount = menu.size()

                        // Turning off checkability on every menu item keeps the bottom bar from
                        // showing any item as selected.
                        for (i in 0 until childCount) {
                            val child = menu.getItem(i)
                            child.isCheckable = false
                        }
                        result.previousStampMode = 1
                        // The undo and redo buttons are refreshed after previousStampMode is set
                        // to 1.
                        result.updateUndoRedoButtons()
                    }
                }
            }
        }
    }
}
