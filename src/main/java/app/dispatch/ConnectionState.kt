package app.dispatch

import android.bluetooth.BluetoothSocket
import app.bluetooth.BtSocketReader
import app.bluetooth.WeldevikCommandSender
import java.io.InputStream
import java.io.OutputStream

/**
 * Kind 6: the open link to the printer, i.e. the RFCOMM socket, the thread reading it and the
 * sender that gets what it reads.
 */
class ConnectionState(val kind: Int) : app.imageeditor.ui.AdapterCallbacks {
    var socket: BluetoothSocket? = null
    var inputStream: InputStream? = null
    var outputStream: OutputStream? = null
    var listener: WeldevikCommandSender? = null
    var socketReader: BtSocketReader? = null

    /** Takes a newly connected socket and starts reading it. */
    fun attachSocket(socket: BluetoothSocket) {
        this.socket = socket
        socketReader = BtSocketReader(socket, listener).also { it.start() }
    }

    // The editor's sticker menu (FgIconEditFragment): its context, root view, edit options and
    // the sticker being edited.
    var context: android.content.Context? = null
    lateinit var root: android.view.View
    val view: android.view.View get() = root
    var options: Any? = null
    var currentIcon: app.overlay.IconItem? = null
    val iconItem: app.overlay.IconItem? get() = currentIcon

    constructor(context: android.content.Context, root: android.view.View, options: Any?) : this(7) {
        this.context = context
        this.root = root
        this.options = options
    }

    // Kind 10: a row of the AR template list (root, preview image, title). Kind 13: the binder of
    // the AR text editor's colour list (its click runner, the colour-picked callback, the colours).
    var templatePreview: android.view.View? = null
    var titleTemplate: android.view.View? = null
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null

    constructor(first: Any?, kind: Int, second: Any?, third: Any?) : this(kind) {
        this.first = first
        this.second = second
        this.third = third
        if (kind == 10) {
            root = first as android.view.View
            templatePreview = second as android.view.View
            titleTemplate = third as android.view.View
        }
    }

    // Kind 11: the sketch & edit selection screen's binding (its two choice layouts and header).
    var layout: android.view.View? = null
    var selectionLayout: android.view.View? = null
    var helper: Any? = null

    constructor(root: android.view.View, layout: android.view.View, selectionLayout: android.view.View, helper: Any?) : this(11) {
        this.root = root
        this.layout = layout
        this.selectionLayout = selectionLayout
        this.helper = helper
    }

    /** Kind 13: draws a colour swatch, marked when it is the selected one. */
    override fun onItemAction(v: android.view.View, item: Any, position: Int, isSelected: Boolean) {
        val model = item as app.ar.ModelState
        val image = v.findViewById<android.widget.ImageView>(com.elsadex.instaxsquarelink.R.id.imageView)
        image.background = androidx.core.content.ContextCompat.getDrawable(v.context, model.id)
        image.setImageResource(if (isSelected) com.elsadex.instaxsquarelink.R.drawable.ic_item_selected else 0)
    }

    /**
     * Kind 13: a swatch was tapped. Ignored while the runner's condition holds or within 500 ms of
     * the last accepted tap; otherwise it becomes the selection and the callback gets the colour.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onItemChanged(position: Int, adapter: app.imageeditor.ui.SelectableAdapter, holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        val runner = first as app.ar.runner.ActivityRunner
        if (runner.condition.invoke() as Boolean) return
        val now = android.os.SystemClock.elapsedRealtime()
        if (now - runner.lastClickTime < 500L) return
        runner.lastClickTime = now
        if (!adapter.isSelected(position)) adapter.setSelectedPosition(position)
        (second as (Any?) -> Any?).invoke((third as java.util.ArrayList<*>)[position])
    }

    companion object {
        /** Kind 7: the sticker menu's scale bar steps to [percent] and the selected sticker takes that size. */
        @JvmStatic
        fun setPercent(state: ConnectionState, percent: Int) {
            (state.root as android.view.ViewGroup)
                .findViewById<com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar>(com.elsadex.instaxsquarelink.R.id.seek_bar_scale)
                .setProgress(percent)
            state.currentIcon?.applyPercent(percent)
        }
    }
}
