package app.prefs

import android.content.SharedPreferences
import app.jalnetec.display.DateOrder
import app.jalnetec.display.Region
import app.collections.ArrayUtils
import app.core.DeviceAddress
import app.core.LogTag
import app.imageeditor.ui.CancelClickListener
import com.bumptech.glide.d_2
import java.util.Locale

/**
 * preferences must be assigned before any member runs. Reading it earlier throws
 * UninitializedPropertyAccessException.
 */
class PreferenceStore {
    lateinit var preferences: SharedPreferences

    fun setLatestTermsAndConditionAccepted(termsAccepted: Boolean) {
        preferences.edit().putBoolean("isLatestTermsAndConditionAccepted", termsAccepted).apply()
    }

    fun setTermsAndConditionOpted(termsAccepted: Boolean) {
        preferences.edit().putBoolean("isTermsAndConditionOpted", termsAccepted).apply()
    }

    val accountInfo: DeviceAddress
        get() = DeviceAddress(
            preferences.getString(PreferenceKeys.ACCOUNT_KEY, null),
            preferences.getBoolean(PreferenceKeys.ACCOUNT_FLAG_KEY, false),
        )

    val isCameraDateOn: Boolean
        get() = preferences.getBoolean("cameraDateOn", false)

    val cameraFlash: Int
        get() = preferences.getInt("cameraFlash", 0)

    var appRegion: Region
        get() = when (preferences.getInt("currentAppRegion", 0)) {
            0 -> Region.WW
            1 -> Region.CN
            2 -> Region.US
            3 -> Region.EU
            else -> Region.WW
        }
        set(value) {
            preferences.edit().putInt("currentAppRegion", value.code).apply()
        }

    var datePreference: DateOrder
        get() = when (preferences.getInt("datePreference", -1)) {
            0 -> DateOrder.MDY
            1 -> DateOrder.YMD
            2 -> DateOrder.DMY
            else -> {
                // Nothing stored: derive the order from the default locale.
                val current = Locale.getDefault()
                if (ArrayUtils.contains(DateOrder.MDY.locales, current)) {
                    DateOrder.MDY
                } else {
                    // YMD matches on language alone, so any country using a listed language
                    // counts. Everything else falls back to DMY.
                    var match: Locale? = null
                    for (candidate in DateOrder.YMD.locales) {
                        // Null entries in the YMD locale list are skipped.
                        if (candidate?.language == current.language) {
                            match = candidate
                            break
                        }
                    }
                    if (match != null) DateOrder.YMD else DateOrder.DMY
                }
            }
        }
        set(value) {
            preferences.edit().putInt("datePreference", value.code).apply()
        }

    fun markLogDescriptionShown() {
        preferences.edit().putBoolean("isLogDescriptionShown", true).apply()
    }

    fun markRegionSelected() {
        preferences.edit().putBoolean("isRegionSelected", true).apply()
    }

    val sessionInfo: DeviceAddress
        get() = DeviceAddress(
            preferences.getString(PreferenceKeys.SESSION_KEY, null),
            preferences.getBoolean(PreferenceKeys.SESSION_FLAG_KEY, false),
        )

    /**
     * The key includes the current region, so changing appRegion reads a different set of
     * registered printers. A null printer becomes the text "null".
     */
    fun registerPrinterKey(number: Int, printer: String?): String =
        "${number}_${appRegion.code}_registerPrinter_$printer"

    var lastConnectedDevice: DeviceAddress?
        get() {
            val name = preferences.getString("lastConnectedDeviceName", null)
            val address = preferences.getString("lastConnectedDeviceAddress", null)
            // A device is returned only when both halves are stored; one missing value makes the
            // whole result null.
            return if (name != null && address != null) DeviceAddress(name, address) else null
        }
        set(deviceInfo) {
            if (deviceInfo != null) {
                // Name and address go through separate edits, so each is applied on its own.
                preferences.edit().putString("lastConnectedDeviceName", deviceInfo.first as String?).apply()
                preferences.edit().putString("lastConnectedDeviceAddress", deviceInfo.second as String?).apply()
            } else {
                // putString with null removes the key, so the getter then returns null.
                preferences.edit().putString("lastConnectedDeviceName", null).apply()
                preferences.edit().putString("lastConnectedDeviceAddress", null).apply()
            }
        }

    var smartPhoneId: String?
        get() = preferences.getString("smartPhoneID", null)
        set(value) {
            preferences.edit().putString("smartPhoneID", value).apply()
        }

    val totalQrPrintCount: Long
        get() = preferences.getLong("totalQRPrintCount", 0L)

    /**
     * This and isRemoteConfigLogEnabled default to on until a value is stored.
     */
    val is3dLutOn: Boolean
        get() = preferences.getBoolean("is3dLUTOn", true)

    var isAnalyticsEnabled: Boolean
        get() = preferences.getBoolean("isAnalyticsEnabledByUser", false)
        set(value) {
            preferences.edit().putBoolean("isAnalyticsEnabledByUser", value).apply()
        }

    /**
     * This stays true until markFirstRunDone stores false; there is no way here to reset it.
     */
    val isFirstRun: Boolean
        get() = preferences.getBoolean("isFirstRun", true)

    fun markFirstRunDone() {
        preferences.edit().putBoolean("isFirstRun", false).apply()
    }

    var isImageShare: Boolean
        get() = preferences.getBoolean("isImageShare", false)
        set(value) {
            preferences.edit().putBoolean("isImageShare", value).apply()
        }

    val isRemoteConfigLogEnabled: Boolean
        get() = preferences.getBoolean("isRemoteConfigLogEnabled", true)

    val isSketchAndEditPolicyAgreedOnce: Boolean
        get() = preferences.getBoolean("isSketchAndEditPolicyAgreedOnce", false)

    companion object {
        val defaultInstance: LogTag = d_2.o(CancelClickListener(8))
    }
}
