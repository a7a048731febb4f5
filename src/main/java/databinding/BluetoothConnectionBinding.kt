/*
 * Holds the views of the printer pairing layout, built either by inflating that layout or by
 * binding an already inflated view. Both paths end in bind, which looks up every child by id and
 * fails at once if any is missing.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.elsadex.instaxsquarelink.R

/**
 * Views of the printer pairing screen (layout activity_bluetooth_connection). The title doubles as
 * the "switch Bluetooth on" link (settings), the subtitle shows the connected printer (statusText)
 * and the connect button searches (actionButton).
 */
class BluetoothConnectionBinding(
    private val rootView: ConstraintLayout,
    @JvmField val titleText: TextView,
    @JvmField val statusText: TextView,
    @JvmField val cancel: Button,
    @JvmField val connect: Button,
    @JvmField val devices: RecyclerView,
    @JvmField val progress: ProgressBar
) : ViewBinding {
    /**
     * settings and actionButton are second names for titleText and connect, returning the same
     * TextView and Button objects.
     */
    val settings: TextView
        get() = titleText
    val actionButton: Button
        get() = connect

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): BluetoothConnectionBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): BluetoothConnectionBinding {
            // attachToRoot is false, so parent only supplies layout params. When attach is true
            // the view is added on the next line; a null parent with attach true leaves it
            // unattached.
            val view = inflater.inflate(R.layout.activity_bluetooth_connection, parent, false)
            if (attach) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View): BluetoothConnectionBinding {
            // Searches below view; a missing id throws a NullPointerException naming the missing
            // resource.
            fun <T : View> need(id: Int): T = ViewBindings.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // The root must be a ConstraintLayout or the cast throws. The arguments follow the
            // constructor's parameter order.
            return BluetoothConnectionBinding(
                view as ConstraintLayout,
                need(R.id.bt_connect_title),
                need(R.id.bt_connect_subtitle),
                need(R.id.bt_cancel_button),
                need(R.id.btn_connect),
                need(R.id.recycler_view),
                need(R.id.search_progress_bar)
            )
        }
    }
}
