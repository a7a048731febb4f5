/*
 * Handles each reply in BluetoothService's setup sequence and picks the step that follows it. kind
 * is fixed per request and decides two things. onModel casts the decoded reply and stores what it
 * needs: enabled, printer color, firmware version or printer id. onResult passes the outcome to
 * BluetoothService.handleResponse with the next step: kind 2 leads to SET_FUNCTION_BTN_SETTING, 3
 * to GET_AUTO_SLEEP_SETTINGS, 1 to GET_PRINTER_INFO, and 4 or any unlisted value to
 * GET_PRINTER_COLOR. A model of a type other than the one kind expects throws ClassCastException.
 */
package bluetooth.service

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Y_2
import analytics.AnalyticsEvent
import analytics.WeldevikAnalytics
import logging.AnalyticsLogger
import analytics.tracking.AnalyticsTracker
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterResultListener
import app.bluetooth.PrinterStatus
import app.imageeditor.ui.CancelClickListener as SimpleCallback
import app.coroutines.CoroutineDispatchers
import app.coroutines.CoroutineLauncher
import app.coroutines.EmptyMarker
import app.callelix.ConnectionStateEvent
import app.callelix.EventBus
import app.weldevik.FunctionButtonSetting
import app.weldevik.WeldevikError
import app.logging.Logger
import app.prefs.PreferenceStore
import app.printer.WeldevikInfo
import app.printer.PrinterColorEvent
import app.printer.PrinterStatusBuilder
import app.printer2.CoroutineErrorHandler
import app.printer2.Defaults
import app.printer2.PrinterRegistrationSaver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ServiceCallback(val service: BluetoothService, val kind:Int) :
    PrinterResultListener {
    override fun onModel(model: Any) {
        when(kind) {
            // Only the type is checked; nothing is stored.
            0 -> model as PrinterStatusBuilder
            1 -> (model as PrinterStatusBuilder).run {
                service.enabled = errorState == 0
            }
            2 -> {
                val status = model as WeldevikInfo
                // A non-numeric version string throws NumberFormatException; a null one skips the
                // event. Example: stored 5 and reported 5 posts true; with nothing stored, the -1
                // default is compared.
                status.extraInfoVersion?.toInt()?.let { version ->
                    val preferences = PreferenceStore.instance.preferences
                    EventBus.router.post(ConnectionStateEvent(version, version == preferences.getInt("fwUpdatedProgramNumber", -1)))
                }
                val preferenceStore = PreferenceStore.instance
                val lastConnectedPrinterId = WeldevikCommandSender.instance.deviceInfo?.modelAndSerial()
                // A null printer id passed to putString removes the key.
                preferenceStore.preferences.edit().putString("lastConnectedPrinterId", lastConnectedPrinterId).apply()

                // Flipped to false on the first connection and left false afterwards.
                if (PreferenceStore.instance.preferences.getBoolean("isFirstConnected", true)) {
                    PreferenceStore.instance.preferences.edit().putBoolean("isFirstConnected", false).apply()
                }
            }
            3 -> (model as PrinterColorEvent).run {
                Logger.log("${BluetoothService.TAG}: printerColor received: $color")
                // Stored before registration, so the colorName below is built from the new value.
                service.printerColor = color

                val cancelListener = SimpleCallback(15)

                WeldevikCommandSender.instance.deviceInfo?.let { info ->

                    val printerId = info.modelAndSerial()
                    val preferenceStore = PreferenceStore.instance
                    val currentJpnDate = Defaults.getCurrentJpnDate(PreferenceStore.instance.getAppRegion())

                    // The key combines the regional date and the printer id; a stored value that
                    // fails to parse becomes null and counts as expired.
                    val registrationKey = preferenceStore.registerPrinterServerKey(currentJpnDate, printerId)
                    val registrationDate = preferenceStore.preferences.getString(registrationKey, null)?.let {
                        try {
                            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).apply {
                                timeZone = TimeZone.getTimeZone("UTC")
                            }
                            dateFormat.parse(it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }

                    // The printer is registered again unless the stored registration falls on the same day
                    val isExpired = registrationDate?.let { date ->
                        val currentDate = Date()
                        // Example: a registration made 3 hours ago truncates to 0 days, so the
                        // days of the year are compared; one made 30 hours ago gives -1 and counts
                        // as expired.
                        val daysDifference = ((date.time - currentDate.time) / (1000 * 60 * 60 * 24)).toInt()
                        if (daysDifference == 0) {
                            val calendarRegistration = Calendar.getInstance().apply { time = date }
                            val calendarCurrent = Calendar.getInstance().apply { time = currentDate }
                            calendarRegistration.get(Calendar.DAY_OF_YEAR) != calendarCurrent.get(Calendar.DAY_OF_YEAR)
                        } else {
                            true
                        }
                    } ?: true

                    if (isExpired) {
                        val colorName = Y_2.s(BluetoothService.instance.printerColor)
                        Logger.log("registerPrinterOnServer : Called")
                        val exceptionHandler = CoroutineErrorHandler(EmptyMarker.key, 1)
                        // PrinterRegistrationSaver runs on a scope built from the IO dispatcher
                        // and CoroutineErrorHandler, so the callback does not wait for it.
                        CoroutineLauncher.launch(
                            CoroutineLauncher.scope(android.support.v4.media.a_2.v(CoroutineDispatchers.io, exceptionHandler)),
                            null,
                            PrinterRegistrationSaver(printerId, info, colorName, cancelListener, null),
                            3
                        )
                    }
                }


                WeldevikCommandSender.instance.deviceInfo?.let { deviceAddress ->
                    val fwVersion = deviceAddress.fwRevision
                    val deviceId = deviceAddress.modelAndSerial()
                    // Connect analytics are sent only once a color is known (not -1) and a
                    // firmware revision exists.
                    if (service.printerColor != -1 && fwVersion != null) {

                        val analytics = WeldevikAnalytics.instance
                        val colorValue = service.printerColor.toString()
                        val isAnalyticsEnabled = analytics.analyticsEnabled

                        val eventName = AnalyticsEvent.BT_CONNECT_SUCCESS

                        // AnalyticsLogger is used only when analytics are enabled;
                        // AnalyticsTracker receives the event either way.
                        if (isAnalyticsEnabled) {
                            val analyticsLogger = AnalyticsLogger.instance
                            val eventParams = Bundle().apply {
                                putString("device_id", deviceId)
                                putString("fw_version", fwVersion)
                                putString("device_color", colorValue)
                            }

                            analyticsLogger.logEvent(eventName, eventParams)
                        }

                        val analyticsTracker = AnalyticsTracker.instance
                        val eventParams = com.google.android.gms.internal.mlkit_vision_text_common.a_2.l(
                            "device_id", deviceId,
                            "fw_version", fwVersion
                        )
                        eventParams.put(colorValue, "device_color")

                        analyticsTracker.track(eventName, eventParams)
                    }
                }
            }
            else -> Logger.log("setFunctionButtonSetting got model ${(model as FunctionButtonSetting).name}")
        }
    }

    override fun onResult(status: PrinterStatus, error: WeldevikError?) {
        when(kind) {
            // The result reaches DelayedResponse 2000 ms later on the main thread.
            0 -> Handler(Looper.getMainLooper()).postDelayed(DelayedResponse(service, status, error, 0), 2000)
            1 -> BluetoothService.handleResponse(service, status, error, ServiceAction.GET_PRINTER_INFO)
            2 -> BluetoothService.handleResponse(service, status, error, ServiceAction.SET_FUNCTION_BTN_SETTING)
            3 -> BluetoothService.handleResponse(service, status, error, ServiceAction.GET_AUTO_SLEEP_SETTINGS)
            else-> {
                Logger.log("setFunctionButtonSetting onCompleted status: ${status.name}")
                BluetoothService.handleResponse(service, status, error, ServiceAction.GET_PRINTER_COLOR)
            }
        }
    }
}
