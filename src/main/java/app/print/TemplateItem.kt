package app.print

import app.jalnetec.util.WeldevikUtils
import bluetooth.service.BluetoothService

/**
 * Bus events of a screen: kind 1 new printer info (the header shows the printer's state), kind 0
 * a pending app link to open.
 */
class TemplateItem(private val activity: BaseScreenActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(event: Any?) {
        when (kind) {
            1 -> activity.onStatusUpdate(BluetoothService.instance.printerStatus)
            else -> WeldevikUtils.handleDeepLink(activity, activity.javaClass.simpleName)
        }
    }
}
