package bluetooth.service

/**
 * Runs the step that failed again (it is still service.state): kind 0 after the printer reported
 * it was printing, kind 1 after any other failure. nextStep is where success would have led.
 */
class ResponseRetry(private val service: BluetoothService, nextStep: ServiceAction, kind: Int) : Runnable {
    override fun run() {
        service.doAction()
    }
}
