package app.device.connection

import app.printer2.DownloadTarget

/** Told a percentage; kind 22 hands a download's progress to its target. */
class ActivityAction(private val target: Any?, private val kind: Int) : (Int) -> Unit {
    override fun invoke(percent: Int) {
        when (kind) {
            22 -> (target as DownloadTarget).onProgress(percent)
            else -> throw IllegalArgumentException("ActivityAction kind $kind")
        }
    }
}
