package bluetooth.service

/**
 * Kind 0 restarts the sequence after a lost connection; kinds 1 (GET_PRINTER_INFO) and 2 (CONNECT)
 * run the current step again once the sender is free.
 */
class ReconnectTask(private val service: BluetoothService, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            service.startService()
        } else {
            service.doAction()
        }
    }
}
