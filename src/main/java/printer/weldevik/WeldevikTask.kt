/*
 * Base for printer tasks: holds the task type, the command sender and the last recorded status and
 * error. It leaves reply, timeout and connection-loss handling to subclasses. checkSupport decides
 * from device info and client info whether the task may run; start and setResult log and record
 * state; sendStop sends the fixed mode request that subclasses use as a step.
 */
package printer.weldevik

import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import app.camera.net.ClientInfo
import app.logging.Logger
import app.weldevik.WeldevikError
import app.printer.WeldevikInfo
import app.printer.command.SetModeRequest
import java.io.IOException
import java.util.Locale

/**
 * Base class for weldevik tasks
 *
 */
abstract class WeldevikTask(val taskType: Int, val listener: WeldevikCommandSender) {
    /**
     * Last result; setResult overwrites it, and subclasses read it when reporting completion.
     */
    var status = PrinterStatus.OK
    var errorCode: WeldevikError? = null

    /**
     * The single flag behind both isCancelled and isEnabled.
     */
    var enabled = false

    // Other names the step machines use for the sender and for the cancel flag.
    val executor: WeldevikCommandSender
        get() = listener
    val weldevikCommandSender: WeldevikCommandSender
        get() = listener
    val isCancelled: Boolean
        get() = enabled
    val isEnabled: Boolean
        get() = enabled

    /**
     * Returns the first failing check, in order: type support, then each info version, then the
     * manufacturer name. Later checks run only while the status is still OK, and types without a
     * branch count as supported.
     */
    fun checkSupport(weldevikInfo: WeldevikInfo, weldevikClientInfo: ClientInfo): PrinterStatus {
        var supportStatus = PrinterStatus.OK

        // task type values start at 1
        val isSupported = when (taskType) {
            // Type 13 is supported when bit 0x10 of the low byte of supportFuncInfo is set, so
            // 0x30 passes and 0x20 fails; a null value means not supported.
            13 -> weldevikInfo.supportFuncInfo?.let { (it.toByte().toLong() and 0x10L) >= 1L } ?: false

            // Types 5 to 9 each need their feature flag and a model number from a fixed list; a
            // missing flag is logged.
            5, 6 -> {
                if (weldevikInfo.isPrintFunctionAvailable) {
                    weldevikInfo.modelNumber == "HM1" || weldevikInfo.modelNumber == "SP-4" || weldevikInfo.modelNumber == "BO-22" || weldevikInfo.modelNumber == "FI019" || weldevikInfo.modelNumber=="FI023" || weldevikInfo.modelNumber=="FI017"
                } else {
                    Logger.i("NOT_SUPPORTED ERROR "+weldevikInfo.isPrintFunctionAvailable)
                    false
                }
            }

            7 ->{
                if(weldevikInfo.isLiveViewAvailable){
                    weldevikInfo.modelNumber=="HM1" || weldevikInfo.modelNumber=="FI019"
                }else{
                    Logger.i("NOT_SUPPORTED ERROR  "+weldevikInfo.isLiveViewAvailable)
                    false
                }
            }
            8 ->{
                if(weldevikInfo.isFrameSetAvailable){
                    weldevikInfo.modelNumber=="HM1"
                }else{
                    Logger.i("NOT_SUPPORTED ERROR  "+weldevikInfo.isFrameSetAvailable)
                    false
                }
            }
            9 -> {
                if(weldevikInfo.isUrlUploadAvailable) {
                    weldevikInfo.modelNumber == "HM1" || weldevikInfo.modelNumber=="FI019"
                }else{
                    Logger.i("NOT_SUPPORTED ERROR  "+weldevikInfo.isUrlUploadAvailable)
                    false
                }
            }

            else -> true
        }

        if (!isSupported) supportStatus = PrinterStatus.NOT_SUPPORTED
        // A device, battery or other info version above zero asks for an app update.
        if (supportStatus == PrinterStatus.OK && weldevikInfo.deviceInfoVersion!! > 0) {
            supportStatus = PrinterStatus.APP_UPDATE_REQUIRED
        }
        // A client version below the reported image info version also asks for an update; for
        // example, client 2 against 3 gives APP_UPDATE_REQUIRED.
        if (supportStatus == PrinterStatus.OK && weldevikClientInfo.version < weldevikInfo.supportImgInfoVersion!!) {
            supportStatus = PrinterStatus.APP_UPDATE_REQUIRED
        }
        if (supportStatus == PrinterStatus.OK && weldevikInfo.batteryInfoVersion!! > 0) {
            supportStatus = PrinterStatus.APP_UPDATE_REQUIRED
        }
        if (supportStatus == PrinterStatus.OK && weldevikInfo.printerFuncInfoVersion!! > 0) {
            supportStatus = PrinterStatus.APP_UPDATE_REQUIRED
        }
        if (supportStatus == PrinterStatus.OK && weldevikInfo.printerHistoryInfoVersion!! > 0) {
            supportStatus = PrinterStatus.APP_UPDATE_REQUIRED
        }
        if (supportStatus == PrinterStatus.OK && weldevikInfo.cameraFuncInfoVersion!! > 0) {
            supportStatus = PrinterStatus.APP_UPDATE_REQUIRED
        }
        if (supportStatus == PrinterStatus.OK && weldevikInfo.cameraHistoryInfoVersion!! > 0) {
            supportStatus = PrinterStatus.APP_UPDATE_REQUIRED
        }
        // The manufacturer name is upper-cased with an English locale and must contain a fixed
        // name; a null name becomes an empty string and fails.
        if (supportStatus == PrinterStatus.OK && !(weldevikInfo.manufacturerName?.uppercase(Locale.ENGLISH)
                ?: "").contains("FUJIFILM")) {
            supportStatus = PrinterStatus.NOT_SUPPORTED
            Logger.i("NOT_SUPPORTED ERROR "+weldevikInfo.manufacturerName+" FUJIFILM")

        }

        return supportStatus
    }

    abstract fun onConnectionLost()

    abstract fun onTimeout()

    @Throws(IOException::class)
    abstract fun onResponse(bytes: ByteArray)

    /**
     * called when task is started
     */
    open fun start() {
        Logger.i("------Task[${ServiceNames.getInfoTypeName(taskType)}] Started----------")
    }

    /**
     * called to set result
     */
    open fun setResult(status: PrinterStatus, errorCode: WeldevikError?, message: String?) {
        this.status = status
        this.errorCode = errorCode

        // Status and error are always stored, but a log line is written only when a message is
        // given.
        if (message != null) Logger.e("Task [${ServiceNames.getInfoTypeName(taskType)}] Error: $status $errorCode $message")
    }

    /**
     * Sends the fixed mode request that PrintStatusTask uses as its first step.
     */
    fun sendStop() {
        SetModeRequest(0x03, 3).let {
            listener.sendCommand(it)
        }
    }
}
