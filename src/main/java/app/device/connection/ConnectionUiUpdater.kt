/*
 * Runnable that applies one update to the Bluetooth connection screen, chosen by kind; callers run
 * it through runOnUiThread or a main-looper Handler because it touches views. Kind 0 resets to not
 * connected, kind 1 shows the progress bar and any kind above 3 hides it, kind 2 ends the
 * connection and may navigate away, and kind 3 redraws the device name and the controls that
 * depend on Bluetooth being on.
 */
package app.device.connection

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import compat.ColorCompat
import providers.Providers

class ConnectionUiUpdater(
    @JvmField val kind: Int,
    @JvmField val activity: BluetoothConnectionActivity,
) : Runnable {
    override fun run() {
        val host = activity
        when (kind) {
            0 -> {
                // Auto-connect is turned off before onReady; the status text, state and selection
                // are then reset, and the list adapter, if there is one, redraws its rows.
                host.connectionManager.btcService.autoConnect = false
                host.connectionManager.onReady()
                (host.binding.statusText as TextView).setText("- - -")
                host.connectionState = ConnectionState.NOT_CONNECTED
                host.adapter?.notifyDataSetChanged()
                host.selectedDevice = null
            }

            1 -> {
                (host.binding.progress as ProgressBar).setVisibility(View.VISIBLE)
            }

            2 -> {
                // Only a screen opened from guidance navigates: it finishes if the top screen is
                // already open, or else starts TopScreenActivity with the clearing flags and a
                // "null" pushRedirectUrl extra. The disconnect runs in both cases.
                if (host.fromGuidance) {
                    host.overridePendingTransition(com.elsadex.instaxsquarelink.R.anim.slide_in_right, com.elsadex.instaxsquarelink.R.anim.slide_out_left)
                    if (Providers.preferenceStore().isTopScreenOpen()) {
                        host.finish()
                    } else {
                        val intent = Intent(host, TopScreenActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtra("pushRedirectUrl", "null")
                        host.startActivity(intent)
                    }
                }
                host.connectionManager.btcService.disconnect()
            }

            3 -> {
                val binding = host.binding
                val manager = host.connectionManager
                // When connected, the name loses its "(ANDROID)" marker, so "Dev(ANDROID)" shows
                // as "Dev"; a missing info or name sets null text, and when disconnected the text
                // is "- - -".
                val s: String? =
                    if (manager.connected) {
                        val info = manager.deviceInfo
                        if (info != null) {
                            val name = info.first as String?
                            if (name != null) {
                                name.replace("(ANDROID)", "")
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        "- - -"
                    }
                (binding.statusText as TextView).text = s
                val enabled = BluetoothAdapter.getDefaultAdapter().isEnabled
                val actionButton = binding.actionButton as Button
                val titleView = binding.titleText as TextView
                // With Bluetooth on, the title is a plain black label that can't be clicked and
                // the action button is usable; with it off, the title becomes blue underlined
                // clickable text and the button is disabled.
                if (enabled) {
                    titleView.text = host.getString(2131952220)
                    titleView.setTextColor(ColorCompat.getColor(host, android.R.color.black))
                    // This clears only a paint-level underline; the off branch underlines with a
                    // span on its text instead, and the plain string set above replaces that text.
                    titleView.paintFlags = titleView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                    titleView.isEnabled = false
                    actionButton.isEnabled = true
                } else {
                    val string = host.getString(2131952269)
                    val underlined = SpannableString(string)
                    underlined.setSpan(UnderlineSpan(), 0, string.length, 0)
                    titleView.setTextColor(Color.BLUE)
                    titleView.text = underlined
                    titleView.isEnabled = true
                    actionButton.isEnabled = false
                }
            }

            else -> {
                (host.binding.progress as ProgressBar).setVisibility(View.GONE)
            }
        }
    }
}
