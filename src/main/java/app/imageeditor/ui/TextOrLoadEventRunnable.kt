/*
 * Runs one of two unrelated deferred actions held in five untyped slots and a flag, with each
 * slot's meaning fixed by the kind. Kind 1 puts a message into an EditText. When the flag is set,
 * it also sizes the text to the field width and shows a character count whose colour depends on a
 * 57-character threshold. Kind 0 reports a media load error to an ExoPlayer
 * MediaSourceEventListener, passing the flag as the wasCanceled argument. Each secondary
 * constructor fixes the kind and slot order, so direct calls to the primary constructor must keep
 * that order.
 */
package app.imageeditor.ui

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elsadex.instaxsquarelink.R
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import java.io.IOException

class TextOrLoadEventRunnable(
    private val type: Int,
    private val enabled: Boolean,
    private val f1: Any?,
    private val f2: Any?,
    private val f3: Any?,
    private val f4: Any?,
    private val f5: Any?
) : Runnable {

    // Type 1 sets the message text, optionally resizing it and updating the character counter
    constructor(
        enabled: Boolean,
        editText: EditText,
        dialog: Dialog,
        text: String,
        counter: TextView,
        context: Context
    ) : this(1, enabled, editText, dialog, text, counter, context)

    // Type 0 forwards a load error to the media source listener
    constructor(
        dispatcher: MediaSourceEventListener.EventDispatcher,
        listener: MediaSourceEventListener,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        pending: Boolean
    ) : this(0, pending, dispatcher, listener, loadEventInfo, mediaLoadData, error)

    override fun run() {
        when (type) {
            1 -> {
                val message = f3 as String
                val editText = f1 as EditText

                if (enabled) {
                    // Newlines are not counted, so "ab\ncd" counts 4.
                    val cleanMessageLength = message.replace("\n", "").length
                    // Text size is 6.5% of the measured width in pixels, so a 400 px field gives
                    // 26 px. Before the view is measured the width is 0, and so is the size.
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.measuredWidth * 0.065f)
                    val dialog = f2 as Dialog
                    dialog.findViewById<View>(R.id.character_count_layout).visibility = View.VISIBLE
                    val counterText = f4 as TextView
                    counterText.setText(cleanMessageLength.toString())
                    val context = f5 as Context
                    // Counts up to 56 get the first colour, and 57 or more get the second.
                    if (cleanMessageLength < 57) {
                        counterText.setTextColor(context.getColor(2131099725))
                    } else {
                        counterText.setTextColor(context.getColor(2131099739))
                    }
                }
                // The text is set whether or not the flag is set, after the counter has been
                // updated.
                editText.setText(message)
            }
            else -> {
                // Reads the window index and period id from the dispatcher when run is called, not
                // at construction.
                val dispatcher = f1 as MediaSourceEventListener.EventDispatcher
                (f2 as MediaSourceEventListener).onLoadError(
                    dispatcher.windowIndex,
                    dispatcher.mediaPeriodId,
                    (f3 as LoadEventInfo),
                    (f4 as MediaLoadData),
                    (f5 as IOException),
                    enabled
                )
            }
        }
    }
}
