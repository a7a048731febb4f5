package app.device.task

import app.device.link.ConnectionListener
import app.device.link.ConnectionStep
import app.device.update.FirmwareUpdateHolder

/** Reads, then checks the firmware file off the main thread, and reports the outcome. */
class ConnectionTask(
    private val holder: FirmwareUpdateHolder,
    private val read: ConnectionStep,
    private val check: ConnectionStep,
    private val listener: ConnectionListener
) : Runnable {
    override fun run() {
        listener.onFinished(read.run() && check.run())
    }
}
