package app.device.connection

import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity

/**
 * A settings command that met a concurrent request, sent again later; kind picks the command.
 * Kind 0: the analytics opt-out setting with the same flag.
 */
class SettingsRetryTask(
    private val activity: SettingsActivity?,
    private val flag: Boolean,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> activity!!.setOptOut(flag)
            else -> throw IllegalArgumentException("SettingsRetryTask kind $kind")
        }
    }
}
