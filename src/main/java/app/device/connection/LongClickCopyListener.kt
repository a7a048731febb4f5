/*
 * Handles a long click on the settings screen by putting a fixed prefix plus the stored device
 * identifier on the clipboard, then confirming with a toast.
 */
package app.device.connection

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import core.AppContext
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity

// Copies the app version and the stored identifier to the clipboard.
class LongClickCopyListener(private val activity: SettingsActivity): View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        val context = activity as Context
        val description = "com.example.weldevikSquareLink_1.6.0(56)_" + AppContext.preferences().deviceIdentifier()
        val target = context.getString(R.string.toast_message_copy_system_information)
        // The service name "clipboard" is the value of Context.CLIPBOARD_SERVICE.
        val clip = context.getSystemService("clipboard") as ClipboardManager
        ClipData.newPlainText("text", description).apply { clip.setPrimaryClip(this) }
        // The toast is skipped when the string resource is empty.
        if (target != null && target.length != 0)
            Toast.makeText(
                context, target, Toast.LENGTH_SHORT).show()
        // Returning true marks the long click as consumed, so no further long-click handling runs.
        return true
    }
}
