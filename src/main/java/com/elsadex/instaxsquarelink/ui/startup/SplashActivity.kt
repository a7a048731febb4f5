package com.elsadex.instaxsquarelink.ui.startup

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.a_2
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ar.actions.ActionLambda
import analytics.AppStartLogger
import analytics.FcmTokenListener
import analytics.WeldevikAnalytics
import analytics.ShareTarget
import app.bridge.CallbackAdapter
import app.bridge.DispatchAdapter
import app.callbacks.ActivityActionCallback
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.R
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.messaging.FirebaseMessaging
import compat.ColorCompat
import app.device.connection.TypedHolder
import app.jalnetec.state.DialogActionClickListener
import app.imageeditor.ui.ActionCallbackDispatcher
import imaging.GifLoadListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.BackPressHandler
import app.prefs.PreferenceStore
import fennerio.ImageUploadRepository
import app.jalnetec.display.Region
import app.print.BaseScreenActivity
import app.printer2.Defaults
import app.printer2.ServerEnvironment
import app.splash.ResolveQrUrlCoroutine
import app.splash.SplashStepAction
import app.text.StringPadKt
import app.jalnetec.ui.UiUtils
import app.logging.Logger2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Splash screen. It plays the animated splash, keeps a valid "redirect_url" extra as a VIEW
 * intent, moves any stored deep link into the application cache, and decides where startup goes
 * next.
 */
class SplashActivity : BaseScreenActivity() {

    /**
     * Holder for the splash layout's root and its image view.
     */
    lateinit var binding: TypedHolder

    /**
     * Intent built from a valid "redirect_url" extra, if any.
     */
    @JvmField
    var redirectIntent: Intent? = null

    /**
     * Companion object to hold static methods and flags for SplashActivity.
     */
    companion object {
        /**
         * Lives in the companion, so one value is shared by every instance and survives
         * re-creation of the activity for the life of the process.
         */
        @JvmField
        var firstRun: Boolean = true

        /** A launch link that could not be resolved: start-up is logged as a plain start. */
        @JvmStatic
        fun handleLinkFailure(activity: SplashActivity) {
            activity.navigate(ShareTarget.HOME, null)
        }

        /** Set once a splash screen was created in this process. */
        @JvmField
        var isStarted: Boolean = false

        /**
         * Navigates to the home target without a URL.
         * @param activity The current SplashActivity instance.
         */
        @JvmStatic
        fun openHome(activity: SplashActivity) {
            activity.navigate(ShareTarget.HOME, null)
        }

        /**
         * Shows a non-cancelable dialog with a message and a single positive button
         * wired to the provided `callback`.
         *
         * @param activity The current SplashActivity instance.
         * @param message The message to display in the dialog.
         * @param callback The action handed to the positive button.
         */
        @JvmStatic
        fun showMessageDialog(activity: SplashActivity, message: String, callback: () -> Unit) {
            val okLabel = activity.getString(R.string.ok)
            val dialogListener = ActivityActionCallback(3, callback)
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            builder.setTitle("")
            builder.setMessage(message)
            // Back presses and outside taps cannot close the dialog, so the positive button, and
            // the callback behind it, is the only way out.
            builder.setCancelable(false)
            builder.setPositiveButton(okLabel, DialogActionClickListener(2, dialogListener))
            val appDialog: Dialog = builder.create()
            appDialog.show()
        }
    }

    /**
     * Delegates the back press to the activity's back-pressed dispatcher.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        this.onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Called when the activity is first created.
     * Sets up the GIF splash view and validates any redirect deep link.
     *
     * @param savedInstanceState Bundle containing saved state, if available.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isStarted = true

        // Inflate the splash layout and look up its image view
        val view = layoutInflater.inflate(R.layout.activity_splash, null, false)
        // A missing splash_image fails fast with the resource name instead of a later null cast on
        // binding.first.
        val splashImage = UiUtils.findChildView(R.id.splash_image, view) as ImageView?
        if (splashImage == null) {
            val resourceName = view.resources.getResourceName(R.id.splash_image)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        // Set the main layout for the activity
        val layout = view as ConstraintLayout
        this.binding = TypedHolder(layout, splashImage)
        this.setContentView(layout)

        // If a deep link redirect URL exists, capture it
        val extras = this.getIntent().getExtras()
        if (extras != null && extras.containsKey("redirect_url")) {
            val url = this.getIntent().getExtras()
                ?.getString("redirect_url")
            // Malformed or non-URL values are dropped silently, which leaves redirectIntent null.
            if (url != null && URLUtil.isValidUrl(url)) {
                val intent = Intent("android.intent.action.VIEW")
                intent.setData(Uri.parse(url.toString()))
                this.redirectIntent = intent
            }
        }

        // Check if a deep link exists in shared preferences and handle it
        var preferences = PreferenceStore.instance.preferences
        // The stored link is copied to cachedName and then removed, so it is consumed once.
        // Putting null in SharedPreferences removes the key, and apply() writes it asynchronously.
        val deepLink = preferences.getString("deepLinkData", null)
        if (deepLink != null) {
            preferences = PreferenceStore.instance.preferences
            WeldevikSquareLinkApplication.cachedName =
                preferences.getString("deepLinkData", null)

            // Clear stored deep link after use
            preferences = PreferenceStore.instance.preferences
            preferences.edit().putString("deepLinkData", null).apply()
        }

        // Load the GIF using Glide
        val request = RequestOptions().downsample(DownsampleStrategy.FIT_CENTER)
        val diskCacheStrategy = DiskCacheStrategy.NONE
        val finalRequest = request.diskCacheStrategy(diskCacheStrategy)

        // A listener for handling load success/failure
        val listener = GifLoadListener(this, 1)

        // Build and load the GIF into the splash image view
        val requestBuilder = Glide.with(this)
            .asGif()
            .load(R.drawable.splash_animation_01)
            .apply(finalRequest)
            .listener(listener)

        val target = requestBuilder.into(this.binding.first as ImageView)

        // Register an attach-state listener on the target's view once
        target.clearOnDetach()

        // Handle back press through the dispatcher
        onBackPressedDispatcher.addCallback(
            this,
            BackPressHandler(this, 2)
        )
    }

    /**
     * Checks the runtime permissions needed for the Android version.
     * Invokes the callback directly when all are already granted, otherwise requests them.
     *
     * @param callback The action to execute once permissions are handled.
     */
    fun checkAndRequestPermissions(callback: () -> Unit) {
        // Determine the list of permissions to check based on the SDK version
        val permissions: Array<String> = if (Build.VERSION.SDK_INT >= 31) {
            // From API 31, BLUETOOTH_SCAN and BLUETOOTH_CONNECT take the place of location and
            // BLUETOOTH_ADMIN. From API 33, the notification permission and the media-specific
            // read permissions are added.
            val permissionList = arrayListOf(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT"
            )
            if (Build.VERSION.SDK_INT >= 33) {
                permissionList.add("android.permission.POST_NOTIFICATIONS")
                permissionList.add("android.permission.READ_MEDIA_IMAGES")
                permissionList.add("android.permission.READ_MEDIA_VIDEO")
            }
            permissionList.toTypedArray()
        } else {
            arrayOf(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.BLUETOOTH_ADMIN"
            )
        }

        val finalPermissions = permissions.copyOf()
        val deniedPermissions = ArrayList<String>()

        // Find permissions that are not already granted
        for (permission in finalPermissions) {
            // 0 is PERMISSION_GRANTED, so any other result counts as denied.
            if (ColorCompat.checkSelfPermission(this, permission) != 0) {
                deniedPermissions.add(permission)
            }
        }

        // If all required permissions are granted, proceed with callback
        if (deniedPermissions.isEmpty()) {
            // When nothing is denied, the callback runs synchronously and no request is made.
            callback()
        } else {
            // Request the permissions
            val requestCallback = ActionCallbackDispatcher(callback, 8)
            // The full list, including already granted entries, is passed on, not just
            // deniedPermissions.
            a_2.w(this, finalPermissions, requestCallback)
        }
    }

    /**
     * Opens the given target; a URL target passes the URL on, any other target
     * starts the home flow once the messaging token request completes.
     */
    fun navigate(target: ShareTarget, url: String?) {
        when (target) {
            ShareTarget.URL -> {
                // url.toString() turns a null url into the text "null".
                WeldevikAnalytics.instance.start("url", url.toString(), this)
            }
            else -> {
                val analytics = WeldevikAnalytics.instance
                val starter = AppStartLogger(analytics, this, "home", 0)
                // The home start waits for the FCM token task. An on-complete listener fires on
                // both success and failure.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(FcmTokenListener(analytics, starter))
            }
        }
    }

    /**
     * Determines which screen to navigate to based on the intent and network state.
     */
    fun resolveStartDestination() {
        val onComplete = SplashStepAction(this, 4)
        val cm = getSystemService("connectivity") as ConnectivityManager
        // Transports 0, 1 and 3 are cellular, Wi-Fi and ethernet. This only tests that such a
        // network is active, not that it actually reaches the internet.
        val internetAvailable = if (Build.VERSION.SDK_INT >= 29) {
            val n = cm.activeNetwork
            val caps = cm.getNetworkCapabilities(n)
            caps != null && (caps.hasTransport(0) || caps.hasTransport(1) || caps.hasTransport(3))
        } else {
            @Suppress("DEPRECATION")
            val info = cm.activeNetworkInfo
            info != null && info.isConnected
        }

        // Offline, any intent data is ignored and startup goes home. Links are handled only when
        // data is present and the launch did not come from Recents. A Recents launch would
        // redeliver the old intent and handle the same link twice.
        if (!internetAvailable) {
            navigate(ShareTarget.HOME, null)
            onComplete.invoke()
        } else if (intent.data != null &&
            (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
        ) {
            val uriString = intent.data.toString()
            // Only environment type 2 selects STG. Every other value uses PROD.
            val environment = if (Defaults.environmentType(PreferenceStore.instance.currentRegion()) == 2) {
                ServerEnvironment.STG
            } else {
                ServerEnvironment.PROD
            }
            // The CN region uses its own host
            val host = if (PreferenceStore.instance.currentRegion() == Region.CN) environment.cnHost else environment.host
            // A URI matching the current server host is handled in-app. Anything else goes to
            // Firebase Dynamic Links.
            val isAppLink = StringPadKt.matchesText(uriString, host, false)

            if (isAppLink) {
                navigate(ShareTarget.URL, intent.data.toString())
                val qp = intent.data?.queryParameterNames
                // With an "sc" parameter, the link is resolved on an IO coroutine that receives
                // onComplete. The early return keeps onComplete from also firing here.
                if (qp?.contains("sc") == true) {
                    val uri = intent.data
                    CoroutineScope(Dispatchers.IO + ImageUploadRepository(onComplete)).launch(
                        block = ResolveQrUrlCoroutine(uri, this, onComplete, null)
                    )
                    return
                }
                // Without "sc", the whole URI string is cached for later use.
                WeldevikSquareLinkApplication.cachedName = intent.data.toString()
                onComplete.invoke()
            } else {
                // onComplete reaches both the success and failure paths. The activity-scoped
                // listeners are dropped when the activity stops.
                val task = FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                val lambda = ActionLambda(onComplete, this, 4)
                task.addOnSuccessListener(this, CallbackAdapter(lambda, 8))
                    .addOnFailureListener(this, DispatchAdapter(this, onComplete, 4))
            }
        } else {
            // No link data, or a launch from history, goes straight home.
            navigate(ShareTarget.HOME, null)
            onComplete.invoke()
        }
    }

    /**
     * Goes on with start-up once the permissions are settled: the launch's link is resolved and
     * the next screen chosen (see [resolveStartDestination]).
     */
    fun navigateNext() {
        resolveStartDestination()
    }

    /** Writes the grant state of each Bluetooth permission start-up needs to the app log. */
    fun reportPermissionStatus() {
        for (permission in requiredBluetoothPermissions()) {
            val granted = ColorCompat.checkSelfPermission(this, permission) == 0
            Logger2.log(permission + ": " + if (granted) "granted" else "denied")
        }
    }
}
