package bluetooth.service

/** Steps of BluetoothService.doAction. */
enum class ServiceAction {
    AUTO_CONNECT,
    INIT_WELDEVIK,
    SET_FUNCTION_BTN_SETTING,
    GET_PRINTER_COLOR,
    GET_AUTO_SLEEP_SETTINGS,
    GET_PRINTER_INFO,
    /** Keep-alive while connected: extends the printer's auto-sleep time every 2 s. */
    CONNECT;

    companion object {
        /** The step after GET_PRINTER_INFO: the keep-alive. */
        @JvmField
        val EXTEND_AUTOSLEEP_TIME = CONNECT
    }
}
