/*
 * Drives the app's home screen: it inflates and binds the layout, fills a swipeable carousel with
 * print-history, guide and remotely fetched slides, and sends button and slide taps to the
 * matching feature screens, showing a guidance screen first while that feature's first-run
 * preference is still true. onCreate does the one-time work (view binding, Bluetooth scan start,
 * redirect link, shared-image intake, remote config defaults, push token or channel upload).
 * onResume and onPause own the auto-scroll Timer and animator, and onStart and onStop add and
 * remove the notification receiver in the shared broadcaster registry. carouselItems and
 * currentPage are shared state: setupCarousel fills the list, page callbacks move the index, and
 * onCarouselItemClick reads the item at that index.
 */
package com.elsadex.instaxsquarelink.ui.topscreen

import actions.ArTypeHandler
import app.colorpicker2.ImageHistoryAdapter as CarouselAdapter
import android.app.AlertDialog
import analytics.AnalyticsEvent
import analytics.ScreenName as AnalyticsScreen
import analytics.TokenCallback
import analytics.TokenCompleteListener
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import ar.ArSettings
import ar.ArStyle
import app.print.BaseScreenActivity
import broadcast.ReceiverEntry
import broadcast.LocalBroadcaster as ReceiverRegistry
import app.topscreen.UiRefreshTask as AutoScrollTask
import app.topscreen.TopScreenCarouselCallback as CarouselCallback
import app.topscreen.CarouselItem
import app.topscreen.TopScreenPageListener as CarouselPageCallback
import app.topscreen.GuideType as CarouselType
import carousel.DelayedTask
import app.topscreen.RemoteCarouselConfig as RemoteCarouselLoader
import app.topscreen.RemoteConfigFetchListener as RemoteConfigListener
import app.topscreen.TextAnimationListener
import app.topscreen.TopScreenAction
import app.topscreen.TopScreenRunnable
import clicks.ActivityClickListener
import clicks.DismissClickListener
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.ralnelio.ARTemplateSelectionActivity
import com.elsadex.instaxsquarelink.ui.customviews.PageDotsIndicatorView
import com.elsadex.instaxsquarelink.ui.editableprint.EditablePrintMenuActivity
import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaPrivacyPolicyActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import compat.PermissionCompat
import compat.PermissionManager
import app.coroutines.CoroutineDispatchers as DispatcherHolder
import app.coroutines.EmptyMarker as ErrorHandlerKey
import app.coroutines.CoroutineLauncher as ScopeLauncher
import databinding.TopScreenBinding
import events.EventType
import app.printer2.CoroutineErrorHandler as ErrorHandler
import app.imageeditor.ui.ImageEditorTouchListener as CarouselTouchListener
import helpers.DialogAction
import app.imageeditor.ui.ImageEditorNavigator as EditScreenLauncher
import helpers.EventCallback
import helpers.EventRecorder
import app.imageeditor.ui.AlphaTouchListener as ScaleTouchListener
import imaging.ImageFiles
import launch.LaunchHelper
import listeners.ItemClickAdapter
import org.json.JSONException
import org.json.JSONObject
import analytics.properties.EventProperties as EventParams
import androidx.core.content.ContextCompat
import providers.Providers
import app.bluetooth.BtEventReceiver as ActivityReceiver
import app.jalnetec.display.Region
import app.jalnetec.tasks.TaskRunnable as StatusRunnable
import singletons.Instances
import app.printer.PrinterStatus
import tasks.ChannelUploadTask
import tasks.TokenUploadTask
import transformers.CarouselPageTransformer
import app.jalnetec.state.DialogUtils as DialogHelper
import utils.PrinterSearch
import views.ViewLookup
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Timer

class TopScreenActivity : BaseScreenActivity() {

    /**
     * Created in onResume and cancelled, purged and set to null in onPause. A paused screen
     * therefore has no running timer, and each resume starts exactly one.
     */
    var autoScrollTimer: Timer? = null
    /**
     * When true at onResume, the notification permission state is logged once and the flag is
     * cleared first, so a later resume does not log it again.
     */
    var needsPermissionLog = false
    /**
     * Backing field for topAnimator; onPause cancels it so no carousel animation keeps running
     * while the screen is hidden.
     */
    var mAnimator: ValueAnimator? = null
    var isAnimating = false

    /**
     * Assigned in onCreate before setupCarousel or any listener uses it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: TopScreenBinding

    /**
     * Index into carouselItems that onCarouselItemClick reads, so it must stay below
     * carouselItems.size. Analytics reports it 1-based, so page 0 is logged as slide 1.
     */
    var currentPage = 0

    /**
     * The adapter is built over this same list, so clearing and refilling it changes what the
     * carousel shows once the adapter is notified.
     */
    val carouselItems = ArrayList<CarouselItem>()

    var pendingPageIndex = DEFAULT_PAGE_INDEX
    var isInitialState = true
    /**
     * Consumed by refreshDotsIfNeeded, which refreshes only while this is true and then clears it,
     * so each set causes one refresh.
     */
    var needsDotsUpdate = false

    /**
     * Kept so that setupCarousel, which onResume can run again, first unregisters the previous
     * callback; without this each rebuild would add another listener that fires on every page
     * change.
     */
    private var registeredPageCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Receives "notification_came" broadcasts while the activity is started.
     */
    var postBroadcastReceiver: ActivityReceiver? = null

    /**
     * Printer status can arrive off the main thread, so the update is posted to the UI thread;
     * onCreate also calls this with null when the printer is not connected.
     */
    override fun onStatusUpdate(status: PrinterStatus?) {
        runOnUiThread(
            StatusRunnable(
                this,
                status,
                12,
            ),
        )
    }

    /**
     * Finishes the activity directly instead of calling the superclass back handling.
     */
    override fun onBackPressed() {
        this.finish()
    }

    /**
     * Adds a print history item to the end of the carousel items list.
     */
    fun addPrintHistoryItem() {
        // Null when there is no latest print or it has no record; in that case the else branch
        // adds a simple-print item with a null deepLink.
        val latestRecord =
            Instances
                .printHistory()
                .latestPrint()
                ?.record
        // Only printType 1 selects the AR history slide; any other value, including null, selects
        // the simple one. For example, printType 2 gives PRINT_HISTORY_SIMPLE_PRINT.
        when (latestRecord?.printType) {
            1 -> carouselItems.add(
                CarouselItem(
                    CarouselType.PRINT_HISTORY_AR_PRINT,
                    deepLink = latestRecord?.imagePath,
                ),
            )

            else ->
                carouselItems.add(
                    CarouselItem(
                        CarouselType.PRINT_HISTORY_SIMPLE_PRINT,
                        deepLink = latestRecord?.imagePath,
                    ),
                )
        }
    }

    /**
     * Set visibility of badge
     */
    fun updateBadgeVisibility() {
        // Scans every stored print and stops at the first one whose isNew is true. A null isNew
        // counts as not new, and an empty history leaves the badge hidden.
        val prints =
            Instances
                .printHistory()
                .allPrints()
        val badge = binding.newBadge
        var isVisible: Boolean = false
        for (i in prints.indices) {
            if (prints[i].isNew == true) {
                isVisible = true
                break
            }
        }
        if (isVisible) {
            badge.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the badge's layout space, so surrounding views do
            // not shift when it toggles.
            badge.visibility = View.INVISIBLE
        }
    }

    /**
     * Shows the permission dialog when the permission check fails,
     * otherwise opens network print.
     */
    fun showPermissionDialog() {
        // With the permission granted, no dialog appears and network print opens at once through
        // the same path the dialog's OK action can lead to.
        if (!PermissionCompat.isGranted(PermissionManager(this).manager)) {
            val wifiPermissionTitle = getString(2131952130)
            val wifiPermissionContent = getString(2131952110)
            val wifiPermissionOkButtonHandler =
                TopScreenAction(
                    this,
                    2,
                )

            val locationCancelButtonHandler =
                TopScreenAction(
                    this,
                    3,
                )
            // The dialog gets its own theme and a transparent window background, so only the
            // inflated layout is drawn.
            val customDialog = Dialog(this, 2132017163)
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            customDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val dialogView = customDialog.layoutInflater.inflate(2131558517, null, false)
            // requireChildView throws with the missing view's resource name, so a layout change
            // that drops one of these ids fails here and not later on a null.
            val cancelButton = requireChildView(dialogView, 2131362036) as Button
            val okButton = requireChildView(dialogView, 2131362088) as Button
            val contentText = requireChildView(dialogView, 2131363193) as TextView
            val titleText = requireChildView(dialogView, 2131363219) as TextView
            // The inflated root must be a ConstraintLayout, otherwise this cast throws
            // ClassCastException.
            customDialog.setContentView(dialogView as ConstraintLayout)
            // Back and outside taps cannot close the dialog, so the user must pick one of the two
            // buttons; each button's listener receives the dialog together with its
            // TopScreenAction.
            customDialog.setCancelable(false)
            titleText.text = wifiPermissionTitle
            contentText.text = wifiPermissionContent
            okButton.setOnClickListener(DismissClickListener(customDialog, wifiPermissionOkButtonHandler, 12))
            cancelButton.setOnClickListener(DismissClickListener(customDialog, locationCancelButtonHandler, 13))
            customDialog.show()
        } else {
            openNetworkPrint()
        }
    }

    /**
     * Loads the zoom-in animation, starts it on the animated text and attaches a listener that
     * carries initialPosition for the listener's own use.
     */
    fun startTextAnimation(initialPosition: Int) {
        val zoomIn =
            AnimationUtils.loadAnimation(
                this,
                com.elsadex.instaxsquarelink.R.anim.zoom_in,
            )
        binding.animatedText.startAnimation(zoomIn)
        zoomIn.setAnimationListener(TextAnimationListener(this, initialPosition))
    }

    /**
     * Appends to carouselItems without clearing it, so callers that rebuild must clear the list
     * first, as onResume does. Slides are added in this order: history, AR guide, network guide,
     * then one more history item, and remote slides arrive later through the fetch callback when
     * online.
     */
    fun setupCarousel() {
        // onResume also clears this flag after calling here, so the flag ends up false whichever
        // path ran.
        if (ImageHistoryPreviewActivity.needsRefresh) {
            ImageHistoryPreviewActivity.needsRefresh = false
        }

        val latestRecord =
            Instances
                .printHistory()
                .latestPrint()
                ?.record
        carouselItems.add(
            CarouselItem(
                when (latestRecord?.printType) {
                    1 -> CarouselType.PRINT_HISTORY_AR_PRINT
                    else -> CarouselType.PRINT_HISTORY_SIMPLE_PRINT
                },
                deepLink = latestRecord?.imagePath,
            ),
        )
        carouselItems.add(
            CarouselItem(
                CarouselType.AR_PRINT_GUIDE,
                imageSrc = 2131231213,
            ),
        )
        carouselItems.add(
            CarouselItem(
                CarouselType.NETWORK_PRINT_GUIDE,
                imageSrc = 2131231214,
            ),
        )

        // Add item click listener to the carousel pager
        val carouselAdapter = CarouselAdapter(carouselItems, CarouselCallback(this, 0))
        // Taken when the adapter is built, so it counts the three items added above; items
        // appended later in this method are not part of this count.
        val _totalSlides = carouselAdapter.items.size
        binding.pageDotsIndicator.update(_totalSlides, DEFAULT_PAGE_INDEX)
        val pager = binding.carouselPager
        pager.adapter = carouselAdapter
        pager.currentItem = DEFAULT_PAGE_INDEX
        // set transformer for the carousel
        val carouselTransformer: ViewPager2.PageTransformer =
            CarouselPageTransformer(8)
        pager.setPageTransformer(carouselTransformer)

        // set touch listener for the carousel
        binding.carouselTouchOverlay.setOnTouchListener(
            CarouselTouchListener(this, 2),
        )

        // Listen for page changes of the carousel
        val pageChangeCallback =
            CarouselPageCallback(this, carouselAdapter)
        // Unregisters the callback from an earlier run before the new one is registered, so only
        // one page callback is ever attached.
        registeredPageCallback?.let { binding.carouselPager.unregisterOnPageChangeCallback(it) }
        registeredPageCallback = pageChangeCallback
        binding.carouselPager.registerOnPageChangeCallback(pageChangeCallback)

        // check network connectivity
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isConnected = false
        // On API 29 and newer, the active network counts as connected when it has a cellular,
        // Wi-Fi or Ethernet transport. Null capabilities, as when no network is active, leave
        // isConnected false.
        if (Build.VERSION.SDK_INT >= 29) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())
            if (networkCapabilities != null) {
                isConnected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            }
        } else {
            // Older releases fall back to the deprecated NetworkInfo connection flag.
            @Suppress("DEPRECATION")
            val connectivityInfo = connectivityManager.getActiveNetworkInfo()
            isConnected = connectivityInfo != null && connectivityInfo.isConnected()
        }
        // Offline, the history item is still added but no remote slides are requested. Online, the
        // same item is added and then the remote fetch result goes to a CarouselCallback created
        // with mode 1.
        if (!isConnected) {
            addPrintHistoryItem()
            return
        }
        addPrintHistoryItem()
        RemoteCarouselLoader.fetchCarouselData(CarouselCallback(this, 1))
    }

    /**
     * Logs the click before dispatching on the view id; an id not listed here only produces the
     * log.
     */
    fun onBtnClick(view: View) {
        logButtonClick()
        when (view.id) {
            // Builds fixed AR settings and shows a chooser of AR types; a tapped row goes through
            // ItemClickAdapter to the ArTypeHandler built with these settings.
            2131362019 -> {
                val arSettings = ArSettings()
                arSettings.type = 1
                arSettings.style = ArStyle.BASIC2
                arSettings.enabled = false
                arSettings.label = ""
                val arTypeHandler = ArTypeHandler(this, arSettings, 6)
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Choose the AR-Type to display")
                builder.setItems(
                    arrayOf<CharSequence>("Bubble", "Doodle", "Text", "Background Filter", "3D-Model"),
                    ItemClickAdapter(arTypeHandler, 2),
                )
                val dialog: Dialog = builder.create()
                dialog.show()
            }

            2131362025 -> openRalneLio()
            2131362064 -> startActivity(Intent(this, EditablePrintMenuActivity::class.java))
            2131362070 -> onCarouselItemClick()
            2131362075 -> LaunchHelper.launch(this, TopScreenAction(this, 1))
            2131362086 -> showPermissionDialog()
            2131362112 -> startActivity(Intent(this, SettingsActivity::class.java))
            2131362114 -> LaunchHelper.launch(this, TopScreenAction(this, 0))
            // A missing key counts as first run because the default is true, so guidance type 4 is
            // shown until the flag is stored as false.
            2131362115 -> {
                val preferences = Providers.preferences().preferences
                if (preferences.getBoolean("isSketchAndEditFirstRun", true)) {
                    val guidanceIntent = Intent(this, GuidanceActivity::class.java)
                    guidanceIntent.putExtra("GuidanceType", 4)
                    startActivity(guidanceIntent)
                } else {
                    startActivity(Intent(this, MideNiaPrivacyPolicyActivity::class.java))
                }
            }
        }
    }

    /**
     * Order matters here: binding must be set before setupCarousel and the listeners use it, and
     * the receiver must be created before onStart registers it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bind the required views; a missing view fails with its resource name
        val rootView = layoutInflater.inflate(2131558466, null, false)
        // Lookups without an assigned result are kept because requireChildView still throws if a
        // required view is missing from the layout.
        requireChildView(rootView, 2131361926)
        requireChildView(rootView, 2131361962)
        requireChildView(rootView, 2131361974)
        requireChildView(rootView, 2131362019)
        val ralneLioButton = requireChildView(rootView, 2131362025)
        val editablePrintButton = requireChildView(rootView, 2131362064)
        val carouselButton = requireChildView(rootView, 2131362070) as ImageView
        requireChildView(rootView, 2131362075)
        val networkPrintButton = requireChildView(rootView, 2131362086)
        requireChildView(rootView, 2131362112)
        val launchButton = requireChildView(rootView, 2131362114)
        requireChildView(rootView, 2131362115)
        requireChildView(rootView, 2131362343)
        requireChildView(rootView, 2131362416)
        val iconView = requireChildView(rootView, 2131362425) as ImageView
        requireChildView(rootView, 2131362639)
        requireChildView(rootView, 2131362804)
        val overlayIcon = requireChildView(rootView, 2131362805) as ImageView
        val cornerIcon = requireChildView(rootView, 2131362871) as ImageView
        requireChildView(rootView, 2131362994)
        val dotsIndicator = requireChildView(rootView, 2131363002) as PageDotsIndicatorView
        val containerView = requireChildView(rootView, 2131363036)
        // The same ConstraintLayout is passed to the binding twice, once as its root and once for
        // a second slot.
        val layout = rootView as ConstraintLayout
        requireChildView(rootView, 2131363181)
        val headerText = requireChildView(rootView, 2131363182) as TextView
        requireChildView(rootView, 2131363197)
        val subText = requireChildView(rootView, 2131363198) as TextView
        requireChildView(rootView, 2131363206)
        val captionText = requireChildView(rootView, 2131363209) as TextView
        requireChildView(rootView, 2131363216)
        val footerText = requireChildView(rootView, 2131363228) as TextView
        val pager = requireChildView(rootView, 2131363265) as ViewPager2
        val touchArea = requireChildView(rootView, 2131363266)
        binding =
            TopScreenBinding(
                layout,
                ralneLioButton,
                editablePrintButton,
                carouselButton,
                networkPrintButton,
                launchButton,
                iconView,
                overlayIcon,
                cornerIcon,
                dotsIndicator,
                containerView,
                layout,
                headerText,
                subText,
                captionText,
                footerText,
                pager,
                touchArea,
            )
        setContentView(layout)

        // Sets the status bar color from a color resource right after the content view is
        // attached.
        setStatusBarColorRes(2131100498)

        // For the Android 12 and up devices, make sure to have the bluetooth permissions before scanning
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // checkSelfPermission returns 0 for PERMISSION_GRANTED, so on Android 12 and newer the
            // scan starts only when BLUETOOTH_SCAN is already granted. Older releases start it
            // with no runtime check.
            val requiredPermissions = arrayOf("android.permission.BLUETOOTH_SCAN")
            val missingPermissions = ArrayList<String>()
            val permission = requiredPermissions[0]
            if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                missingPermissions.add(permission)
            }
            if (missingPermissions.toTypedArray().isEmpty()) {
                android.support.v4.media.a_2.q().startScan()
            }
        } else {
            android.support.v4.media.a_2.q().startScan()
        }

        // launch() stores the text "null" when it has no URL; URLUtil.isValidUrl rejects that
        // text, so no browser intent is started in that case.
        val pushRedirect = intent.getStringExtra("pushRedirectUrl")
        if (pushRedirect != null && URLUtil.isValidUrl(pushRedirect)) {
            val externalLinkIntent = Intent(Intent.ACTION_VIEW)
            externalLinkIntent.data = Uri.parse(pushRedirect)
            startActivity(externalLinkIntent)
        }

        // Created here but only registered in onStart and removed in onStop, so broadcasts reach
        // it only while the screen is started.
        postBroadcastReceiver = ActivityReceiver(this, 1)

        // Defaults of 56 for both the minimum and latest version code apply until fetched values
        // replace them; the listener runs once the defaults are set.
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteConfigDefaults =
            HashMap<String, Any>().apply {
                put("android_app_minimum_version_code", 56)
                put("android_app_latest_version_code", 56)
            }
        firebaseRemoteConfig
            .setDefaultsAsync(
                remoteConfigDefaults,
            ).addOnCompleteListener(
                RemoteConfigListener(firebaseRemoteConfig, this, 0),
            )
        // Runs after binding is assigned because it writes to the pager, dots and touch overlay.
        setupCarousel()

        // Set button's callback
        binding.headerAction.setOnClickListener(
            ActivityClickListener(this, 10),
        )

        // Without a printer connection the UI is put into the no-status state through the same
        // path a null status update takes.
        if (!android.support.v4.media.a_2.q().isConnected) {
            onStatusUpdate(null)
        }
        // Enable printer search after show top screen
        if (Providers
                .preferences()
                .isPrinterSearchEnabled()
        ) {
            PrinterSearch.holder.get().start(this)
        }

        // Handles images shared into the app: only ACTION_SEND with a stream Uri is processed, and
        // a missing Uri skips the whole block.
        if (intent?.action == Intent.ACTION_SEND) {
            val urlData = getIntent().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            urlData?.let {
                val analytics = Instances.analytics()
                val tokenCallback = TokenCallback(analytics, this, "share", 0)
                FirebaseMessaging.getInstance().token.addOnCompleteListener(
                    TokenCompleteListener(tokenCallback, analytics),
                )

                Log.i("TopScreenActivity", "Shared Image URi = $urlData")
                val extensionMap = MimeTypeMap.getSingleton()
                // Maps the content's MIME type to a file extension; this is null when the resolver
                // reports no type or the type has no known extension.
                val fileTypeMime = extensionMap.getExtensionFromMimeType(contentResolver.getType(urlData))
                val supportedImageTypes = arrayOf("jpg", "png", "heif", "heic", "jpeg", "dng")

                var isSupported = false
                if (fileTypeMime != null) {
                    for (type in supportedImageTypes) {
                        // Matches the extension without regard to case against the supported list;
                        // for example, content of type image/png maps to "png" and is accepted.
                        if (fileTypeMime.lowercase(Locale.getDefault()) == type) { // Supported image type
                            // The shared image is saved under "imgtoedit.jpg" and the editor opens
                            // from that saved path; the loop breaks after the first match, so this
                            // runs at most once.
                            EditScreenLauncher.openImageEditorFromPath(
                                this,
                                ImageFiles
                                    .saveImage(
                                        com.bumptech.glide.c_2.s(),
                                        this,
                                        urlData,
                                        "imgtoedit.jpg",
                                        true,
                                        1260,
                                        0,
                                        32,
                                    ).toString(),
                                false,
                                false,
                            )
                            isSupported = true
                            break
                        }
                    }
                }
                // Reached when the type is unknown or not in the list, and shows an error dialog
                // instead of opening the editor.
                if (!isSupported) {
                    DialogHelper.showDialog(this, null, DialogAction(13), 6)
                }
            }
        }

        // The pressable button gets a touch listener that applies a 0.8 factor while it is
        // pressed.
        binding.pressableButton.setOnTouchListener(ScaleTouchListener(0.8f, 1))

        val handlerKey = ErrorHandlerKey.key
        // The CN region uploads stored channel information; every other region uploads the push
        // token. Each upload runs only when a stored value exists and its uploaded flag is still
        // false.
        if (Providers
                .preferences()
                .region() == Region.CN
        ) {
            val pair = Providers.preferences().channelInfo()
            val channelId = pair.first
            val isUploaded = pair.second
            if (null != channelId && !isUploaded) {
                var channelJson: JSONObject? = null
                // Malformed channel JSON leaves channelJson null, so nothing is uploaded and the
                // flag stays unset for a later launch.
                try {
                    channelJson = JSONObject(channelId)
                } catch (e: JSONException) {
                    // Invalid channel data is not uploaded
                }

                if (channelJson != null) {
                    // A missing "channelId" or "userId" key is passed to the upload task as null
                    // rather than failing.
                    var channel: String? = null
                    if (channelJson.has("channelId")) {
                        channel = channelJson.getString("channelId")
                    }
                    var userIndex: String? = null
                    if (channelJson.has("userId")) {
                        userIndex = channelJson.getString("userId")
                    }
                    val errorHandler =
                        ErrorHandler(
                            handlerKey,
                            4,
                        )
                    val ioDispatcher = DispatcherHolder.io
                    // The upload runs in a scope built from the IO dispatcher and the error
                    // handler, so it runs off the main thread and its failures go to that handler.
                    ScopeLauncher.launch(
                        ScopeLauncher.scope(android.support.v4.media.a_2.v(ioDispatcher, errorHandler)),
                        null,
                        ChannelUploadTask(
                            userIndex,
                            channel,
                            channelId,
                            null,
                        ),
                        3,
                    )
                }
            }
        } else {
            val token = Providers.preferences().pushToken()
            val registrationId = token.first
            val isUploaded = token.second
            if (null != registrationId && !isUploaded) {
                val errorHandler =
                    ErrorHandler(
                        handlerKey,
                        5,
                    )
                val ioDispatcher = DispatcherHolder.io
                ScopeLauncher.launch(
                    ScopeLauncher.scope(android.support.v4.media.a_2.v(ioDispatcher, errorHandler)),
                    null,
                    TokenUploadTask(
                        registrationId,
                        null,
                    ),
                    3,
                )
            }
        }

        // A pending print process is resumed by a task posted 2000 ms later, after the screen has
        // settled.
        if (WeldevikSquareLinkApplication.pendingPrintProcess != null) {
            Handler(Looper.getMainLooper()).postDelayed(
                DelayedTask(this, 0),
                2000L,
            )
        }

        // A link that started the app (resolved by the splash, which opened this screen as the task's
        // root) opens once this screen is up; nothing happens when no link is pending.
        Handler(Looper.getMainLooper()).post(TopScreenRunnable(this, 0))

        // Recorded last, after all launch-time work has been started.
        Providers.preferences().markTopScreenShown()
    }

    /**
     * Stops the auto scroll timer and the running animator.
     */
    override fun onPause() {
        // Cancel stops future runs and purge removes the cancelled tasks. The field is nulled
        // because a cancelled Timer cannot schedule again, so onResume must create a new one.
        super.onPause()
        autoScrollTimer?.cancel()
        autoScrollTimer?.purge()
        autoScrollTimer = null
        mAnimator?.cancel()
    }

    override fun onResume() {
        super.onResume()

        // Another screen can set this flag; the list is cleared before setupCarousel because that
        // method only appends.
        if (ImageHistoryPreviewActivity.needsRefresh) {
            carouselItems.clear()
            setupCarousel()
            ImageHistoryPreviewActivity.needsRefresh = false
        }

        if (needsPermissionLog) {
            needsPermissionLog = false
            logPermissionState()
        }
        // The first auto-scroll runs 3000 ms after resume and then every 5000 ms at a fixed rate,
        // on the Timer's own background thread.
        val timer = Timer()
        autoScrollTimer = timer
        timer.scheduleAtFixedRate(
            AutoScrollTask(this),
            3000L,
            5000L,
        )
        // Every resume is recorded through the same event as a button click.
        logButtonClick()
        updateBadgeVisibility()

        if (Providers
                .preferences()
                .shouldHideTopLayout()
        ) {
            // A stored preference can hide the top layout; INVISIBLE keeps its space so the rest
            // of the screen does not move.
            binding.topLayout.visibility = View.INVISIBLE
        } else {
            binding.topLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Registers the receiver for "notification_came" directly in the shared registry while holding
     * its receivers lock, so other threads never see a half-added entry.
     */
    override fun onStart() {
        super.onStart()

        val receiver = postBroadcastReceiver
        if (receiver != null) {
            val registry = ReceiverRegistry.getInstance(this)
            val filter = IntentFilter("notification_came")
            synchronized(registry.receivers) {
                val entry = ReceiverEntry(filter, receiver)
                // One entry is kept in the receiver's own list and one in each action's list; the
                // first registration creates each list with capacity 1.
                var entries = registry.receivers[receiver]
                if (entries == null) {
                    entries = ArrayList(1)
                    registry.receivers[receiver] = entries
                }
                entries.add(entry)
                for (i in 0 until filter.countActions()) {
                    val action = filter.getAction(i)
                    var actionEntries = registry.actions[action]
                    if (actionEntries == null) {
                        actionEntries = ArrayList(1)
                        registry.actions[action] = actionEntries
                    }
                    actionEntries.add(entry)
                }
            }
        }
    }

    /**
     * Removes every entry for this receiver under the same lock used when adding them.
     */
    override fun onStop() {
        super.onStop()

        val receiver = postBroadcastReceiver
        if (receiver != null) {
            val registry = ReceiverRegistry.getInstance(this)
            synchronized(registry.receivers) {
                val entries = registry.receivers.remove(receiver)
                if (entries != null) {
                    for (i in entries.size - 1 downTo 0) {
                        val entry = entries[i]
                        // Entries are flagged unregistered as well as removed, so a delivery
                        // already taken from the lists can tell the receiver is gone.
                        entry.unregistered = true
                        for (j in 0 until entry.filter.countActions()) {
                            val action = entry.filter.getAction(j)
                            val actionEntries = registry.actions[action]
                            if (actionEntries != null) {
                                // Iterates backwards so removeAt does not shift entries that have
                                // not been visited yet.
                                for (k in actionEntries.size - 1 downTo 0) {
                                    val actionEntry = actionEntries[k]
                                    if (actionEntry.receiver === receiver) {
                                        actionEntry.unregistered = true
                                        actionEntries.removeAt(k)
                                    }
                                }
                                // An action with no receivers left is dropped from the map rather
                                // than kept with an empty list.
                                if (actionEntries.size <= 0) {
                                    registry.actions.remove(action)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs "yes" or "no" from the same permission check that showPermissionDialog uses.
     */
    fun logPermissionState() {
        val isGranted =
            PermissionCompat.isGranted(
                PermissionManager(this).manager,
            )
        Instances.analytics().logAllowNotification(
            this,
            if (isGranted) {
                "yes"
            } else {
                "no"
            },
        )
    }

    /**
     * Records one BUTTON_CLICK event through EventRecorder with its callback.
     */
    fun logButtonClick() {
        val event = EventRecorder(this)
        event.record(
            1,
            event.idFor(EventType.BUTTON_CLICK),
            EventCallback(7),
        )
    }

    fun openRalneLio() {
        val preferences = Providers.preferences().preferences

        // A missing key counts as first run, so guidance type 1 is shown until the flag is stored
        // as false; after that the AR template selection opens.
        if (preferences.getBoolean("isRalneLioFirstRun", true)) {
            val guidanceIntent = Intent(this, GuidanceActivity::class.java)
            guidanceIntent.putExtra("GuidanceType", 1)
            startActivity(guidanceIntent)
        } else {
            startActivity(Intent(this, ARTemplateSelectionActivity::class.java))
        }
    }

    fun openNetworkPrint() {
        val preferences = Providers.preferences().preferences
        // On first run guidance type 2 opens. Otherwise an activity is started by explicit package
        // and class name, and startActivity throws ActivityNotFoundException when that component
        // is not installed.
        if (preferences.getBoolean("isNetworkPrintFirstRun", true)) {
            val guidanceIntent = Intent(this, GuidanceActivity::class.java)
            guidanceIntent.putExtra("GuidanceType", 2)
            startActivity(guidanceIntent)
        } else {
            val intent = Intent().setClassName("com.elsadex.weldevikSquareLink", "com.elsadex.networkprint.ui.inbox.InboxActivity")
            startActivity(intent)
        }
    }

    fun onCarouselItemClick() {
        // Reads the item at currentPage, so currentPage must be a valid index or this throws
        // IndexOutOfBoundsException.
        val carouselItem = carouselItems[currentPage]
        when (carouselItem.type) {
            // Both history slide types open the same screen, or guidance type 3 on first run, and
            // are logged as a tap on the print history screen.
            CarouselType.PRINT_HISTORY_SIMPLE_PRINT, CarouselType.PRINT_HISTORY_AR_PRINT -> {
                val preferences = Providers.preferences().preferences
                if (preferences.getBoolean("isPrintHistoryFirstRun", true)) {
                    val guidanceIntent = Intent(this, GuidanceActivity::class.java)
                    guidanceIntent.putExtra("GuidanceType", 3)
                    startActivity(guidanceIntent)
                } else {
                    startActivity(Intent(this, ImageHistoryActivity::class.java))
                }
                // The slide id is 1-based; for example, a tap on page 0 is logged as slide 1.
                Instances.analytics().logTapCarousel(
                    currentPage + 1,
                    AnalyticsScreen.PRINT_HISTORY_SCREEN,
                )
            }

            CarouselType.AR_PRINT_GUIDE -> {
                openRalneLio()
                Instances.analytics().logTapCarousel(
                    currentPage + 1,
                    AnalyticsScreen.AR_SELECTION_SCREEN,
                )
            }

            CarouselType.NETWORK_PRINT_GUIDE -> {
                showPermissionDialog()
                Instances.analytics().logTapCarousel(
                    currentPage + 1,
                    AnalyticsScreen.NETWORK_PRINT_SCREEN,
                )
            }

            // Remote slides open their URL with openUri and report the tap with the slide id,
            // destination type "url" and the URL.
            CarouselType.REMOTE_CONFIG -> {
                val remoteData = carouselItem.imageUri
                val deepLinkUri = Uri.parse(remoteData.url)
                openUri(deepLinkUri)
                val analytics = Instances.analytics()
                val slideId = currentPage + 1
                val deepLinkUrl = remoteData.url
                val event = AnalyticsEvent.TAP_CAROUSEL
                // The event reporter gets the bundle only while analytics is enabled; the tracker
                // below gets the same values in every case.
                if (analytics.enabled) {
                    val reporter = Providers.eventReporter()
                    val bundle = Bundle()
                    bundle.putString("slide_id", slideId.toString())
                    bundle.putString("destination_type", "url")
                    bundle.putString("destination", deepLinkUrl)
                    reporter.logEvent(event, bundle)
                }
                val tracker = com.bumptech.glide.d_2.m()
                val eventParams = EventParams()
                eventParams.add(slideId.toString(), "slide_id")
                eventParams.add("url", "destination_type")
                eventParams.add(deepLinkUrl, "destination")
                tracker.track(event, eventParams)
            }
        }
        // Runs after every branch, including types that match no branch.
        logButtonClick()
    }

    /**
     * Looks up a view by id under root and throws NullPointerException naming the resource when it
     * is absent, so layout mismatches fail with a readable message.
     */
    private fun requireChildView(
        root: View,
        id: Int,
    ): View =
        ViewLookup.find(id, root)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    /** The carousel's auto-scroll animation (stopped with the screen in onPause). */
    var topAnimator: ValueAnimator?
        get() = mAnimator
        set(value) {
            mAnimator = value
        }

    /** Cleared while the user drags the carousel, so auto-scroll texts stay put. */
    var isAutoScrollEnabled = true

    /** After the notification permission question was answered, network print opens. */
    fun proceedAfterPermissionCheck() {
        openNetworkPrint()
    }

    companion object {
        /**
         * The carousel starts on page 0 and the page dots are first drawn with this index.
         */
        const val DEFAULT_PAGE_INDEX = 0

        /** Moves the carousel dots to page (without the swipe speed). */
        @JvmStatic
        fun updateDotsIndicator(activity: TopScreenActivity, page: Int) {
            // Animates the dots to the given page with the speed flag set to false.
            activity.binding.pageDotsIndicator.animateToPage(page, false)
        }

        /** Opens the home screen; redirectUrl is opened from there when it is a valid URL. */
        @JvmStatic
        fun launch(context: Context, redirectUrl: String?) {
            val intent = Intent(context, TopScreenActivity::class.java)
            // A null redirectUrl is stored as the text "null", which onCreate's URL check rejects.
            intent.putExtra("pushRedirectUrl", redirectUrl ?: "null")
            context.startActivity(intent)
        }

        /**
         * Refreshes the adapter and the page dots once after the carousel items changed.
         */
        @JvmStatic
        fun refreshDotsIfNeeded(
            activity: TopScreenActivity,
            page: Int,
        ) {
            // Only acts when needsDotsUpdate is set. It passes size - 1 to the dots, so five
            // carousel items give 4, and then it clears the flag so repeated calls do nothing.
            if (activity.needsDotsUpdate) {
                activity.binding.carouselPager.adapter?.notifyDataSetChanged()
                val lastIndex = activity.carouselItems.size - 1
                activity.binding.pageDotsIndicator.update(lastIndex, page)
                activity.needsDotsUpdate = false
            }
        }
    }
}
