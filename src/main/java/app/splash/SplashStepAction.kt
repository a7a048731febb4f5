/*
 * Acts as a callback for the splash screen's dialogs and permission requests, with `kind` choosing
 * what happens when it is invoked. Kinds 0 and 2 lead on to a permission request, either directly
 * or after another dialog, and the new callback they pass on reaches `navigateNext`; kinds 1, 3, 5
 * and any other value call `navigateNext` at once. Kind 4 is the start-up routing step: it trims
 * old log folders, resets stored policy versions, logs permission status to analytics, and then
 * opens the first screen whose condition is still unmet. If none is unmet, it opens or schedules
 * the top screen.
 */
package app.splash

import analytics.WeldevikAnalytics
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.AppUtils
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.startup.LogCollectionInformationActivity
import com.elsadex.instaxsquarelink.ui.startup.PrivacyPolicyActivity
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity
import com.elsadex.instaxsquarelink.ui.startup.TermsAndConditionsActivity
import com.elsadex.instaxsquarelink.ui.startup.UsageAreaSelectionActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import core.AppContext
import app.logging.Logger2
import app.print.BaseScreenActivity
import app.jalnetec.display.Region
import app.printer2.Defaults
import app.printer2.ServerEnvironment
import java.io.File

class SplashStepAction(
    private val activity: SplashActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val version = Build.VERSION.SDK_INT
                // On Android 12 (SDK 31) and above, permissions are requested at once. Older
                // versions first show another message, whose dismissal runs kind 2 and then the
                // request.
                if (version >= 31) {
                    activity.checkAndRequestPermissions(SplashStepAction(activity = activity, kind = 3))
                } else {
                    val title = activity.getString(2131951945)
                    SplashActivity.showMessageDialog(activity, title, SplashStepAction(activity = activity, kind = 2))
                }
                return
            }
            // Kinds 1, 3, 5 and the else branch all behave the same way.
            1 -> {
                activity.navigateNext()
                return
            }
            2 -> {
                activity.checkAndRequestPermissions(SplashStepAction(activity = activity, kind = 5))
                return
            }
            3 -> {
                activity.navigateNext()
                return
            }
            4 -> {
                Logger2.log(AppUtils.buildLogInfo())
                Logger2.log("_______App signatures start_______")
                // Remove old log folders, keeping the first two entries
                try {
                    // If `getExternalFilesDir` returns null, `!!` throws. The catch below takes
                    // that exception, so log cleanup is skipped and start-up carries on.
                    val extDir = activity.getExternalFilesDir("Log")!!
                    if (extDir.isDirectory) {
                        val listFiles = extDir.list()
                        // Only entries at index 2 and beyond are looked at; with five entries,
                        // indices 2, 3 and 4 are handled. Entries that are plain files are left
                        // alone.
                        if (listFiles != null && listFiles.size > 2) {
                            var i = 2
                            val files = listFiles.size
                            while (i < files) {
                                val file = File(extDir.getAbsolutePath() + "/" + listFiles[i])
                                if (file.isDirectory()) {
                                    // Only the direct children are deleted. `File.delete` returns
                                    // false rather than throwing when a directory is not empty.
                                    val sub = file.list()
                                    if (sub != null) {
                                        for (entry in sub) {
                                            File(file, entry).delete()
                                        }
                                    }
                                    file.delete()
                                }
                                i = i + 1
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A missing key reads as 0, which is not below 0, so this branch runs only for a
                // stored negative version. It then marks the terms as not accepted and stores 0.
                if (AppContext.getPreferenceStore().preferences.getInt("CurrentTermsOfUseVersion", 0) < 0) {
                    AppContext.getPreferenceStore().setLatestTermsAccepted(false)
                    AppContext.getPreferenceStore().preferences.edit().putInt("CurrentTermsOfUseVersion", 0).apply()
                }
                // A missing or stored 0 reads below 1, so the opt-in flag is cleared and 1 is
                // stored. On the next pass this reads 1 and is skipped.
                if (AppContext.getPreferenceStore().preferences.getInt("CurrentPrivacyPolicyVersion", 0) < 1) {
                    AppContext.getPreferenceStore().setTermsAndConditionOpted(false)
                    AppContext.getPreferenceStore().preferences.edit().putInt("CurrentPrivacyPolicyVersion", 1).apply()
                }
                val btPerms = BaseScreenActivity.requiredBluetoothPermissions()
                val field = btPerms
                val missing = ArrayList<String>()
                val permArray = field.copyOf()
                for (perm in permArray) {
                    // A result of 0 (PERMISSION_GRANTED) means the permission is granted. A single
                    // missing Bluetooth permission makes the logged status "no".
                    if (ContextCompat.checkSelfPermission(activity, perm) != 0) {
                        missing.add(perm)
                    }
                }
                if (missing.isEmpty()) {
                    val loader = WeldevikAnalytics.getInstance()
                    loader.logStatusBluetooth(activity, "yes")
                } else {
                    val loader = WeldevikAnalytics.getInstance()
                    loader.logStatusBluetooth(activity, "no")
                }
                val bool = NotificationManagerCompat.from(activity).areNotificationsEnabled()
                val notifStatus = if (bool) "yes" else "no"
                val loader2 = WeldevikAnalytics.getInstance()
                loader2.logStatusNotification(activity, notifStatus)
                // Android 13 (SDK 33) and above check READ_MEDIA_IMAGES for photo access; earlier
                // versions check READ_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= 33) {
                    val granted = if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") == 0) "yes" else "no"
                    val loader3 = WeldevikAnalytics.getInstance()
                    loader3.logStatusPhotos(activity, granted)
                } else {
                    val granted = if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == 0) "yes" else "no"
                    val loader4 = WeldevikAnalytics.getInstance()
                    loader4.logStatusPhotos(activity, granted)
                }
                activity.reportPermissionStatus()
                // The gates are checked in order: terms acceptance, region selection,
                // log-collection notice, then privacy-policy opt-in. The first unmet one opens its
                // screen and returns, so later gates are not checked on this pass.
                if (!AppContext.getPreferenceStore().preferences.getBoolean("isLatestTermsAndConditionAccepted", false)) {
                    // Both branches open the same screen. In image-share mode only this activity
                    // is finished; otherwise `finishAffinity` closes every activity of this
                    // affinity in the task.
                    if (AppContext.getPreferenceStore().isImageShare()) {
                        activity.startActivity(Intent(activity, TermsAndConditionsActivity::class.java))
                        activity.finish()
                    } else {
                        activity.startActivity(Intent(activity, TermsAndConditionsActivity::class.java))
                        activity.finishAffinity()
                    }
                    return
                }
                // The CN region never shows the region selection screen.
                if (!AppContext.getPreferenceStore().preferences.getBoolean("isRegionSelected", false) && AppContext.getPreferenceStore().getAppRegion() != Region.CN) {
                    activity.startActivity(Intent(activity, UsageAreaSelectionActivity::class.java))
                    activity.finishAffinity()
                    return
                }
                // The log-collection notice is shown only for regions other than CN and WW.
                if (!AppContext.getPreferenceStore().preferences.getBoolean("isLogDescriptionShown", false) && (AppContext.getPreferenceStore().getAppRegion() != Region.CN && AppContext.getPreferenceStore().getAppRegion() != Region.WW)) {
                    activity.startActivity(Intent(activity, LogCollectionInformationActivity::class.java))
                    activity.finishAffinity()
                    return
                }
                if (!AppContext.getPreferenceStore().preferences.getBoolean("isTermsAndConditionOpted", false)) {
                    PrivacyPolicyActivity.start(activity)
                    activity.finishAffinity()
                    return
                }
                // When the splash is the task's root, the top screen is opened directly. The
                // redirect intent's data URI goes in the extra, or the text "null" if there is no
                // intent or no data.
                if (activity.isTaskRoot) {
                    val redirectIntent = activity.redirectIntent
                    val uri4 = if (redirectIntent != null) redirectIntent.data else null
                    val intent = Intent(activity, TopScreenActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    val qrUrl = uri4
                    val qrString = if (qrUrl != null) qrUrl else "null"
                    intent.putExtra("pushRedirectUrl", qrString.toString())
                    activity.startActivity(intent)
                    activity.finish()
                    return
                }
                // When the splash is not the task's root, the top screen is opened later by the
                // kind-1 `SplashStartupTask`, which also posts the cached link.
                val handler = Handler(Looper.getMainLooper())
                val splashTask = SplashStartupTask(activity = activity, kind = 1)
                val cachedToken = WeldevikSquareLinkApplication.cachedName
                // The delay is 0 ms when `cachedName` is a String that starts, case-sensitively,
                // with the chosen environment value. CN uses `primary` and other regions use
                // `secondary`; the environment is STG when `serverTypeFor` returns 2 and PROD
                // otherwise. Example: region CN with server type 2 compares against `STG.primary`.
                // Every other case, including a non-String `cachedName`, waits 2000 ms.
                val splashDelayMs = if (cachedToken is String) {
                    val serverType = Defaults.serverTypeFor(AppContext.getPreferenceStore().getAppRegion())
                    val env = if (serverType == 2) ServerEnvironment.STG else ServerEnvironment.PROD
                    if (cachedToken.startsWith(if (AppContext.getPreferenceStore().getAppRegion() == Region.CN) env.primary else env.secondary, false)) {
                        0L
                    } else {
                        2000L
                    }
                } else {
                    2000L
                }
                // The task is queued on the main looper, so it runs after this method has started
                // the pending intent and finished the splash.
                handler.postDelayed(splashTask, splashDelayMs)
                val pendingIntent = activity.redirectIntent
                if (pendingIntent != null) {
                    activity.startActivity(pendingIntent)
                    // The intent is cleared after use so it cannot be started a second time.
                    activity.redirectIntent = null
                }
                activity.finish()
                return
            }
            5 -> {
                activity.navigateNext()
                return
            }
            else -> {
                activity.navigateNext()
                return
            }
        }
    }

}
