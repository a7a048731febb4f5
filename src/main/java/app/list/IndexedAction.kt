package app.list

import android.app.Activity
import app.imaging.CameraImageHelper
import app.jalnetec.display.PrintMode
import app.preview.PrintTypeInfo

/** An action on the list item at [position]; kind 2 picks the photo for template [position]. */
class IndexedAction(
    private val position: Int,
    private val kind: Int,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            2 -> CameraImageHelper.startImageSelection(
                activity,
                CameraImageHelper.createPrintConfig(activity, null, 3),
                PrintTypeInfo(PrintMode.TEMPLATE, null, position)
            )
            else -> throw IllegalArgumentException("IndexedAction kind $kind")
        }
    }
}
