/*
 * Applies a choice made in a settings dialog, with the action number deciding the meaning of the
 * two arguments: print mode, firmware-update status, auto power off, or power-button light colour.
 * Each choice branch stores or applies the value, reports it and dismisses the dialog given as the
 * second argument, while the status branch only forwards to the activity. Reports always go to the
 * tracker, and also to the event logger when analytics is enabled.
 */
package app.device.connection

import android.app.Dialog
import android.os.Bundle
import analytics.AnalyticsEvent
import analytics.properties.EventProperties
import app.jalnetec.state.ThreeDLutHandler
import app.bluetooth.PrinterStatus as StatusType
import app.weldevik.WeldevikError as ErrorType
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import core.AppContext
import registry.AnalyticsRegistry

/**
 * Usable wherever a two-argument function is expected; invoke always returns Unit.
 */
class SettingsDialogCallback(val activity: SettingsActivity, val action: Int) :
    Function2<Any?, Any?, Any> {

    override fun invoke(p1: Any?, p2: Any?): Any {

        when (action) {
            0 -> {
                val position = p1 as Int
                val alertDialog = p2 as Dialog

                val preferenceStore = AppContext.preferenceStore()
                // Position 1 means rich, with the 3D LUT on, matching the label order built in
                // SettingsClickListener.
                val is3DLUTOn = position == 1
                preferenceStore.preferences.edit().putBoolean("is3dLUTOn", is3DLUTOn).apply()

                val analytics = AnalyticsRegistry.getAnalytics()
                // The mode is read back after the write; for example, picking position 1 stores
                // true and reports "rich".
                val mode = if (AppContext.preferenceStore().isThreeDLutOn()) "rich" else "natural"
                val event = AnalyticsEvent.SETTINGS_PRINT_MODE
                if (analytics.isEnabled) {
                    val bundle = Bundle()
                    bundle.putString("mode", mode)
                    AppContext.eventLogger().logEvent(event, bundle)
                }
                val tracker = com.bumptech.glide.d_2.m()
                val properties = EventProperties()
                properties.putValue(mode, "mode")
                tracker.track(event, properties)

                alertDialog.dismiss()
                // after we set the preference, load the lut if it's on
                if (AppContext.preferenceStore().isThreeDLutOn()) {
                    ThreeDLutHandler.lutLazy.value.startLoading(activity)
                }
            }

            1 -> {
                val message = p1 as StatusType
                // The error may be null; both values reach the activity with null as the third
                // argument.
                val errorList = p2 as ErrorType?
                activity.onFirmwareUpdateStatus(message, errorList, null)
            }

            2 -> {
                val position = p1 as Int
                val alertDialog = p2 as Dialog

                // The options are [On, Off], so position 0 reports "on" and passes false to
                // openAutoPowerOff, while position 1 reports "off" and passes true.
                val isDateFormatAutoPowerOff = position == 0
                if (isDateFormatAutoPowerOff) {
                    activity.openAutoPowerOff(false)
                } else {
                    activity.openAutoPowerOff(true)
                }

                val analytics = AnalyticsRegistry.getAnalytics()
                val state = if (isDateFormatAutoPowerOff) "on" else "off"
                val event = AnalyticsEvent.SETTINGS_AUTO_POWER_OFF
                if (analytics.isEnabled) {
                    val bundle = Bundle()
                    bundle.putString("auto_power_off", state)
                    AppContext.eventLogger().logEvent(event, bundle)
                }
                val tracker = com.bumptech.glide.d_2.m()
                val properties = EventProperties()
                properties.putValue(state, "auto_power_off")
                tracker.track(event, properties)
                alertDialog.dismiss()
            }
            else -> {
                val position = p1 as Int
                val alertDialog = p2 as Dialog

                // Any other position, including 0, falls back to RAINBOW.
                val colorTone = when (position) {
                    1 -> ColorTone.WARM
                    2 -> ColorTone.COOL
                    3 -> ColorTone.WHITE
                    else -> ColorTone.RAINBOW
                }

                activity.setColorTheme(colorTone)

                // Picks the pattern from the enum name, for example position 2 gives COOL and
                // "cool_gradient"; any other name gives an empty string.
                val pattern = when(colorTone.toString()){
                    "RAINBOW" -> "rainbow"
                    "WARM" -> "warm_gradient"
                    "COOL" -> "cool_gradient"
                    "WHITE" -> "white"
                    else -> ""}

                val analytics = AnalyticsRegistry.getAnalytics()
                val event = AnalyticsEvent.SETTINGS_POWER_BUTTON_LIGHT
                if (analytics.isEnabled) {
                    val bundle = Bundle()
                    bundle.putString("pattern", pattern)
                    AppContext.eventLogger().logEvent(event, bundle)
                }
                val tracker = com.bumptech.glide.d_2.m()
                val properties = EventProperties()
                properties.putValue(pattern, "pattern")
                tracker.track(event, properties)

                // The dialog is dismissed only after the colour has been applied and reported.
                alertDialog.dismiss()
            }
        }
        return Unit
    }
}
