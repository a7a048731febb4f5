/*
 * Wraps one SharedPreferences instance in typed reads and writes of app settings: flags, camera
 * options, region, date order, device and push identifiers, and the last printer. Every getter
 * reads the store on each call and caches nothing. Every setter makes its own edit() and apply(),
 * so the change is visible to later reads at once and is written to disk in the background. The
 * companion holds the shared instance, whose preferences field must be assigned before any member
 * is used, or the lateinit access throws. Many functions are aliases that route through a few
 * properties, so several names can read or write the same key.
 */
package app.prefs

import android.content.SharedPreferences
import app.jalnetec.display.DateOrder
import app.jalnetec.display.Region
import app.collections.ArrayUtils
import app.common.DeviceAddress
import java.util.Locale

class PreferenceStore {
    /**
     * Never assigned inside this class; whoever sets up the shared instance must set it first.
     */
    lateinit var preferences: SharedPreferences

    fun setLatestTermsAndConditionAccepted(termsAccepted: Boolean) {
        preferences.edit().putBoolean("isLatestTermsAndConditionAccepted", termsAccepted).apply()
    }

    fun setTermsAndConditionOpted(termsAccepted: Boolean) {
        preferences.edit().putBoolean("isTermsAndConditionOpted", termsAccepted).apply()
    }

    /**
     * Pairs the stored account string, which is null when absent, with its flag, which is false
     * when absent; pushToken and pushToken() read the same two keys.
     */
    val accountInfo: DeviceAddress
        get() = DeviceAddress(
            preferences.getString(PreferenceKeys.ACCOUNT_KEY, null),
            preferences.getBoolean(PreferenceKeys.ACCOUNT_FLAG_KEY, false),
        )

    var isCameraDateOn: Boolean
        get() = preferences.getBoolean("cameraDateOn", false)
        set(value) = preferences.edit().putBoolean("cameraDateOn", value).apply()

    var cameraFlash: Int
        get() = preferences.getInt("cameraFlash", 0)
        set(value) = preferences.edit().putInt("cameraFlash", value).apply()

    /**
     * The JvmName renames keep the generated accessors from clashing with the explicit
     * getAppRegion and setAppRegion functions below, which have the same JVM signatures; the other
     * renamed properties follow the same rule.
     */
    @get:JvmName("appRegionValue") @set:JvmName("appRegionValue")
    var appRegion: Region
        get() = when (preferences.getInt("currentAppRegion", 0)) {
            // Stored 0 to 3 map to WW, CN, US and EU. A missing key reads as 0, and any other
            // number also falls back to WW, so this getter never fails.
            0 -> Region.WW
            1 -> Region.CN
            2 -> Region.US
            3 -> Region.EU
            else -> Region.WW
        }
        set(value) {
            // The region's own code is stored, so reading it back gives the same region only when
            // that code is one of the four numbers mapped above.
            preferences.edit().putInt("currentAppRegion", value.code).apply()
        }

    var datePreference: DateOrder
        get() = when (preferences.getInt("datePreference", -1)) {
            // A saved 0, 1 or 2 wins. The -1 default marks a missing key and, like any other
            // unmapped number, falls through to the locale rules.
            0 -> DateOrder.MDY
            1 -> DateOrder.YMD
            2 -> DateOrder.DMY
            else -> {
                // Nothing stored: derive the order from the default locale.
                val current = Locale.getDefault()
                // MDY is chosen when ArrayUtils.contains finds the default locale itself in MDY's
                // list, while YMD below needs only a matching language.
                if (ArrayUtils.contains(DateOrder.MDY.locales, current)) {
                    DateOrder.MDY
                } else {
                    var match: Locale? = null
                    // A default locale whose language equals that of any YMD entry gives YMD, even
                    // if the country differs; null entries never match, and everything else ends
                    // as DMY. The derived order is not saved, so it follows locale changes until a
                    // setter stores one.
                    for (candidate in DateOrder.YMD.locales) {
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
     * For example, number 3, region code 1 and printer "P1" give "3_1_registerPrinter_P1". A null
     * printer appears as the text null. Because the current region is part of the key, keys built
     * under another region are not produced again after a switch.
     */
    fun registerPrinterKey(number: Int, printer: String?): String =
        "${number}_${appRegion.code}_registerPrinter_$printer"

    fun registerPrinterServerKey(number: Int, printer: String?): String = registerPrinterKey(number, printer)

    @get:JvmName("lastConnectedDeviceValue") @set:JvmName("lastConnectedDeviceValue")
    var lastConnectedDevice: DeviceAddress?
        get() {
            // Both the name and the address must be present; if either is missing, the device
            // reads as null.
            val name = preferences.getString("lastConnectedDeviceName", null)
            val address = preferences.getString("lastConnectedDeviceAddress", null)
            return if (name != null && address != null) DeviceAddress(name, address) else null
        }
        set(deviceInfo) {
            if (deviceInfo != null) {
                preferences.edit().putString("lastConnectedDeviceName", deviceInfo.first as String?).apply()
                preferences.edit().putString("lastConnectedDeviceAddress", deviceInfo.second as String?).apply()
            } else {
                // Putting null removes the key, so the getter returns null afterwards.
                preferences.edit().putString("lastConnectedDeviceName", null).apply()
                preferences.edit().putString("lastConnectedDeviceAddress", null).apply()
            }
        }

    @get:JvmName("smartPhoneIdValue") @set:JvmName("smartPhoneIdValue")
    var smartPhoneId: String?
        get() = preferences.getString("smartPhoneID", null)
        set(value) {
            preferences.edit().putString("smartPhoneID", value).apply()
        }

    val totalQrPrintCount: Long
        get() = preferences.getLong("totalQRPrintCount", 0L)

    /**
     * Defaults to true when the key is absent, and nothing in this class writes it.
     */
    @get:JvmName("is3dLutOnValue")
    val is3dLutOn: Boolean
        get() = preferences.getBoolean("is3dLUTOn", true)

    @get:JvmName("isAnalyticsEnabledValue") @set:JvmName("isAnalyticsEnabledValue")
    var isAnalyticsEnabled: Boolean
        get() = preferences.getBoolean("isAnalyticsEnabledByUser", false)
        set(value) {
            preferences.edit().putBoolean("isAnalyticsEnabledByUser", value).apply()
        }

    /**
     * Stays true until markFirstRunDone stores false; clearFirstRun and shouldShowPermissionNotice
     * go through the same key.
     */
    val isFirstRun: Boolean
        get() = preferences.getBoolean("isFirstRun", true)

    fun markFirstRunDone() {
        preferences.edit().putBoolean("isFirstRun", false).apply()
    }

    fun clearFirstRun() = markFirstRunDone()

    @get:JvmName("isImageShareValue") @set:JvmName("isImageShareValue")
    var isImageShare: Boolean
        get() = preferences.getBoolean("isImageShare", false)
        set(value) {
            preferences.edit().putBoolean("isImageShare", value).apply()
        }

    val isRemoteConfigLogEnabled: Boolean
        get() = preferences.getBoolean("isRemoteConfigLogEnabled", true)

    @get:JvmName("isSketchAndEditPolicyAgreedOnceValue")
    val isSketchAndEditPolicyAgreedOnce: Boolean
        get() = preferences.getBoolean("isSketchAndEditPolicyAgreedOnce", false)

    // Method-style access to the properties above, as the callers use it.
    fun getAppRegion(): Region = appRegion

    fun setAppRegion(region: Region) {
        appRegion = region
    }

    fun getLastConnectedDevice(): DeviceAddress? = lastConnectedDevice

    fun setLastConnectedDevice(deviceInfo: DeviceAddress?) {
        lastConnectedDevice = deviceInfo
    }

    fun getSmartPhoneId(): String? = smartPhoneId

    fun setSmartPhoneId(id: String?) {
        smartPhoneId = id
    }

    fun is3dLutOn(): Boolean = is3dLutOn

    fun isAnalyticsEnabled(): Boolean = isAnalyticsEnabled

    fun setAnalyticsEnabled(enabled: Boolean) {
        isAnalyticsEnabled = enabled
    }

    fun isImageShare(): Boolean = isImageShare

    fun isSketchAndEditPolicyAgreedOnce(): Boolean = isSketchAndEditPolicyAgreedOnce

    fun setLatestTermsAccepted(termsAccepted: Boolean) = setLatestTermsAndConditionAccepted(termsAccepted)

    /** The rich print mode applies the 3D LUT. */
    fun isThreeDLutOn(): Boolean = is3dLutOn

    fun isRichMode(): Boolean = is3dLutOn

    /**
     * Another view of appRegion that reads and writes the currentAppRegion key.
     */
    var region: Region
        get() = appRegion
        set(value) {
            appRegion = value
        }

    fun region(): Region = appRegion

    fun currentRegion(): Region = appRegion

    fun currentSetting(): Region = appRegion

    fun getPrintOption(): Region = appRegion

    fun getDateOrder(): DateOrder = datePreference

    fun setDateOrder(order: DateOrder) {
        datePreference = order
    }

    /** The permission notice comes before the first permission request. */
    fun shouldShowPermissionNotice(): Boolean = isFirstRun

    fun isEnabled(): Boolean = isFirstRun

    fun deviceIdentifier(): String? = smartPhoneId

    /**
     * uniqueId is a separate key from smartPhoneID, and nothing here keeps the two in step.
     */
    fun getUniqueId(): String? = preferences.getString("uniqueId", null)

    fun setUniqueId(id: String?) {
        preferences.edit().putString("uniqueId", id).apply()
    }

    /** The FCM token and whether it still has to be sent to the server. */
    val pushToken: Pair<String?, Boolean>
        get() = Pair(
            preferences.getString(PreferenceKeys.ACCOUNT_KEY, null),
            preferences.getBoolean(PreferenceKeys.ACCOUNT_FLAG_KEY, false),
        )

    /** The stored push session (JSON with channelId and userId) and its login flag. */
    val pushSessionInfo: Pair<String?, Boolean>
        get() = Pair(
            preferences.getString(PreferenceKeys.SESSION_KEY, null),
            preferences.getBoolean(PreferenceKeys.SESSION_FLAG_KEY, false),
        )

    // ---- Printer link and home screen (device) ----

    /** The printer connected last (name, address); null when none. */
    fun savedDevice(): DeviceAddress? = lastConnectedDevice

    /** The push token and whether it was uploaded to the server. */
    fun pushToken(): Pair<String?, Boolean> = Pair(accountInfo.first as String?, accountInfo.second as Boolean)

    /** The push channel info (JSON, CN region) and whether it was uploaded. */
    fun channelInfo(): Pair<String?, Boolean> = Pair(sessionInfo.first as String?, sessionInfo.second as Boolean)

    /**
     * Reads the isTopScreenShown key, which is false until markTopScreenShown runs.
     */
    fun isTopScreenOpen(): Boolean = preferences.getBoolean("isTopScreenShown", false)

    fun markTopScreenShown() {
        preferences.edit().putBoolean("isTopScreenShown", true).apply()
    }

    fun isPrinterSearchEnabled(): Boolean = preferences.getBoolean("isPrinterSearchEnabled", false)

    fun shouldHideTopLayout(): Boolean = preferences.getBoolean("isTopLayoutHidden", false)

    /**
     * instance, getInstance() and defaultInstance all return the same object, so one preferences
     * assignment serves every caller.
     */
    companion object {
        @JvmField
        val instance = PreferenceStore()

        @JvmStatic
        fun getInstance(): PreferenceStore = instance

        @JvmField
        val defaultInstance: PreferenceStore = instance
    }
}
