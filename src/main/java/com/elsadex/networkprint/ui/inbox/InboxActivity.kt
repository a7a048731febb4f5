/*
 * Shows the stored inbox messages in a two-column grid and routes the intent that opened the
 * screen. onCreate inflates the layout, checks that every required child view exists, runs a
 * shared database statement bound to the current UTC time, splits the messages into received and
 * sent, and reports both counts to analytics. It then calls handleIntent. A push-notification
 * intent starts a download for the given message UID, and any other intent reaches setupListeners,
 * which hides the loading layout, attaches listeners and fills the list. refreshList rebuilds the
 * adapter on every resume, and onActivityResult opens the image editor for a returned image URL.
 */
package com.elsadex.networkprint.ui.inbox

import analytics.AnalyticsEvent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anniversary.listeners.DateSelectionListener
import app.jalnetec.ui.UiUtils
import core.AppContext
import app.db.entity.InboxEntity
import app.inbox.InboxAdapter
import app.inbox.databinding.InboxBinding
import app.inbox2.InboxActionClickListener
import app.inbox2.InboxDialogCallback
import app.inbox2.InboxLayoutListener
import app.inbox2.InboxScrollListener
import app.print.BaseScreenActivity
import app.printer2.Defaults
import app.settings.AppHelper
import com.bumptech.glide.d_2
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import analytics.properties.EventProperties as EventParams
import fennerio.DownloadSource
import fennerio.NetworkPrintDownloader
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class InboxActivity : BaseScreenActivity() {
    /**
     * Assigned once in onCreate. Touching it earlier throws UninitializedPropertyAccessException,
     * so setupListeners and refreshList must only run after onCreate has bound it.
     */
    lateinit var binding: InboxBinding

    /**
     * Starts at 0 and is neither read nor written anywhere else in this class.
     */
    @JvmField
    var scaleFactor = 0f

    /**
     * Starts at DEFAULT_FLAGS (0) and is not changed anywhere else in this class.
     */
    @JvmField
    var pendingState: Int = DEFAULT_FLAGS

    /**
     * setupListeners can run more than once, for example again through onNewIntent. View-tree
     * observers add listeners instead of replacing them, so this flag stops the layout and scroll
     * listeners from being registered twice.
     */
    private var listenersAdded = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is inflated with no parent and is not attached, so it only reaches the window
        // when setContentView receives it below.
        val inflatedView = layoutInflater.inflate(-2147221503, null, false)
        val title = "Missing required view with ID: "
        // ID of the view currently looked up; reported if it is missing
        var missingId = -2147287036
        // Each lookup runs in a fixed order and returns null from the block at the first missing
        // view, which leaves missingId holding that view's ID. Several views are fetched only to
        // prove they exist and are not kept in the binding. For example, if the third lookup
        // fails, missingId still holds the third ID and the exception below names that resource.
        val inflatedBinding = run bind@{
            val actionLayout = UiUtils.findChildViewById(missingId, inflatedView) as LinearLayout? ?: return@bind null
            missingId = -2147287025
            val actionImage = UiUtils.findChildViewById(missingId, inflatedView) as ImageView? ?: return@bind null
            missingId = -2147287024
            UiUtils.findChildViewById(missingId, inflatedView) as ImageView? ?: return@bind null
            missingId = -2147287018
            UiUtils.findChildViewById(missingId, inflatedView) as ImageView? ?: return@bind null
            missingId = -2147287010
            UiUtils.findChildViewById(missingId, inflatedView) as ConstraintLayout? ?: return@bind null
            missingId = -2147287008
            UiUtils.findChildViewById(missingId, inflatedView) as ConstraintLayout? ?: return@bind null
            missingId = -2147287003
            val overlayView = UiUtils.findChildViewById(missingId, inflatedView) ?: return@bind null
            missingId = -2147287002
            val loadingLayout = UiUtils.findChildViewById(missingId, inflatedView) as ConstraintLayout? ?: return@bind null
            missingId = -2147287001
            UiUtils.findChildViewById(missingId, inflatedView) as ProgressBar? ?: return@bind null
            missingId = -2147286979
            val contentLayout = UiUtils.findChildViewById(missingId, inflatedView) as ConstraintLayout? ?: return@bind null
            missingId = -2147286978
            val inboxList = UiUtils.findChildViewById(missingId, inflatedView) as RecyclerView? ?: return@bind null
            missingId = -2147286977
            val listLayout = UiUtils.findChildViewById(missingId, inflatedView) as ConstraintLayout? ?: return@bind null
            missingId = -2147286976
            UiUtils.findChildViewById(missingId, inflatedView) as ConstraintLayout? ?: return@bind null
            missingId = -2147286965
            UiUtils.findChildViewById(missingId, inflatedView) as Guideline? ?: return@bind null
            missingId = -2147286964
            UiUtils.findChildViewById(missingId, inflatedView) as Guideline? ?: return@bind null
            missingId = -2147286962
            UiUtils.findChildViewById(missingId, inflatedView) as Guideline? ?: return@bind null
            missingId = -2147286961
            UiUtils.findChildViewById(missingId, inflatedView) as Guideline? ?: return@bind null
            missingId = -2147286960
            val scrollView = UiUtils.findChildViewById(missingId, inflatedView) as NestedScrollView? ?: return@bind null
            missingId = -2147286954
            val iconImage = UiUtils.findChildViewById(missingId, inflatedView) as ImageView? ?: return@bind null
            missingId = -2147286939
            val buttonImage = UiUtils.findChildViewById(missingId, inflatedView) as ImageView? ?: return@bind null
            missingId = -2147286933
            val footerView = UiUtils.findChildViewById(missingId, inflatedView) ?: return@bind null
            missingId = -2147286931
            val footerLayout = UiUtils.findChildViewById(missingId, inflatedView) as ConstraintLayout? ?: return@bind null
            missingId = -2147286928
            UiUtils.findChildViewById(missingId, inflatedView) as TextView? ?: return@bind null
            missingId = -2147286920
            UiUtils.findChildViewById(missingId, inflatedView) as TextView? ?: return@bind null
            missingId = -2147286918
            val countText = UiUtils.findChildViewById(missingId, inflatedView) as TextView? ?: return@bind null
            missingId = -2147286917
            UiUtils.findChildViewById(missingId, inflatedView) as TextView? ?: return@bind null
            missingId = -2147286908
            UiUtils.findChildViewById(missingId, inflatedView) as TextView? ?: return@bind null
            // The cast assumes the layout root is a ConstraintLayout; any other root type throws
            // ClassCastException here.
            val root = inflatedView as ConstraintLayout
            InboxBinding(
                root, actionLayout, actionImage, overlayView, loadingLayout, contentLayout, inboxList,
                listLayout, scrollView, iconImage, buttonImage, footerView, footerLayout, countText,
            )
        }
        // If any required view is missing, this throws with the resource name of the failing ID,
        // so creation fails at once instead of failing later on a null view.
        this.binding = inflatedBinding
            ?: throw NullPointerException(title + inflatedView.resources.getResourceName(missingId))
        setContentView(inflatedView)
        setTitleRes(-2147090405)
        // Span count 2 places the inbox items two per row.
        val layoutManager = GridLayoutManager(applicationContext, 2)
        binding.inboxList.setLayoutManager(layoutManager)

        // Run the inbox statement bound to the current UTC timestamp
        val repository = AppContext.getPoolInstance()
        // A single Date is captured and formatted as milliseconds-precision UTC text with no zone
        // suffix, so the bound value does not depend on the device time zone.
        val date = Date()
        val currentDate = try {
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            format.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
        // The statement is shared by the DAO, so it must be acquired before binding and released
        // in the finally block so it can be reused. assertNotSuspendingTransaction fails if this
        // runs inside a suspending Room transaction.
        val dao = repository.weldevikDataBase.inboxDao()
        val database = dao.database
        database.assertNotSuspendingTransaction()
        val sharedStatement = dao.expireStatement
        val statement = sharedStatement.acquire()
        statement.bindString(1, currentDate)
        statement.bindLong(2, 0L)
        // Changes commit only if setTransactionSuccessful is reached. If executeUpdateDelete
        // throws, endTransaction rolls back and the statement is still released.
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            sharedStatement.release(statement)
        }

        // messageType 1 marks received messages, everything else counts as sent
        val messages = AppContext.getPoolInstance().getAllInboxMessages()
        val received = ArrayList<InboxEntity>()
        val sent = ArrayList<InboxEntity>()
        for (message in messages) {
            if (message.messageType == 1) {
                received.add(message)
            } else {
                sent.add(message)
            }
        }
        val analytics = AppContext.getLoaderInstance()
        val sentCount = sent.size
        val receivedCount = received.size
        val event = AnalyticsEvent.NETWORK_PRINT_MESSAGE
        // The bundle is logged only when analytics is enabled, but the tracker below always gets
        // the same two counts. For example, 2 sent and 3 received gives sent_message_count 2 and
        // received_message_count 3 in both. Note that EventParams.put takes the value first and
        // the key second.
        if (analytics.enabled) {
            val logger = AppHelper.getAnalyticsLogger()
            val bundle = Bundle()
            bundle.putInt("sent_message_count", sentCount)
            bundle.putInt("received_message_count", receivedCount)
            logger.logEvent(event, bundle)
        }
        val tracker = d_2.m()
        val eventParams = EventParams()
        eventParams.put(sentCount, "sent_message_count")
        eventParams.put(receivedCount, "received_message_count")
        tracker.trackEvent(event, eventParams)
        // Routing comes last because its non-push branch reads binding, which is set only above.
        handleIntent(intent)
    }

    /**
     * Applies the same routing as onCreate to an intent delivered to this existing instance; the
     * binding is already in place.
     */
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        // Only an explicit true flag takes this branch. setupListeners is not called here, so in
        // this call the loading layout is not hidden and the list is not filled.
        if (intent != null && intent.getBooleanExtra("intentParamIsFromPushNotification", false)) {
            val uid = intent.getStringExtra("intentParamUID")
            if (uid != null) {
                val server: Int
                // The message is flagged before the download starts. The server type comes from
                // the stored message when it exists and falls back to the default otherwise. With
                // no UID extra there is no download, but the token step below still runs.
                AppContext.getPoolInstance().setInboxFlag(uid, true)
                val callbacks = InboxDialogCallback(this)
                val uid2 = AppContext.getPoolInstance().getInboxMessageByServerUid(uid)
                if (uid2 != null) {
                    server = uid2.dataServerType
                } else {
                    server = Defaults.defaultServerType
                }
                NetworkPrintDownloader(this, uid, DownloadSource.DOWNLOAD_FROM_WEB_UI, server, callbacks, null).start()
            }
            // The notification data is read from a static field on the application class, and a
            // token is registered only when that field is non-null.
            val notification = WeldevikSquareLinkApplication.notificationData
            if (notification != null) {
                AppContext.getLoaderInstance().registerPushToken("notification", notification, this)
            }
        } else {
            setupListeners()
        }
    }

    /**
     * setOnClickListener replaces any earlier listener, so the four click handlers can safely be
     * reattached on every call. The index 0 to 3 tells the shared listener class which control was
     * tapped.
     */
    fun setupListeners() {
        binding.loadingLayout.visibility = View.GONE
        val firstSetup = !listenersAdded
        listenersAdded = true
        // firstSetup is captured before listenersAdded is set, so only the first call registers
        // the layout and scroll observers.
        if (firstSetup) binding.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(InboxLayoutListener(this))
        refreshList()
        if (firstSetup) binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(InboxScrollListener(this))
        binding.buttonImage.setOnClickListener(InboxActionClickListener(this, 0))
        binding.actionLayout.setOnClickListener(InboxActionClickListener(this, 1))
        binding.iconImage.setOnClickListener(InboxActionClickListener(this, 2))
        binding.actionImage.setOnClickListener(InboxActionClickListener(this, 3))
    }

    /**
     * A new adapter is built from a fresh query each time, and the date listener gets the same
     * list the adapter shows.
     */
    public fun refreshList() {
        val messages = AppContext.getPoolInstance().getAllInboxMessages()
        val adapter = InboxAdapter(messages, this, DateSelectionListener(messages, this))
        binding.inboxList.setAdapter(adapter)
        // The count label is shown only when the inbox count is nonzero. The count is passed
        // twice: once to pick the plural form and once as the format argument. For example, a
        // count of 1 picks the singular form and fills in 1.
        if (AppContext.getPoolInstance().getInboxCount() != 0) {
            binding.countText.visibility = View.VISIBLE
            binding.countText.text = getResources().getQuantityString(
                -2147155968,
                AppContext.getPoolInstance().getInboxCount(),
                AppContext.getPoolInstance().getInboxCount(),
            )
        } else {
            binding.countText.visibility = View.GONE
        }
    }

    /**
     * During a normal first start the list is built twice: once through onCreate and
     * setupListeners, then again here.
     */
    public override fun onResume() {
        super.onResume()
        refreshList()
    }

    /**
     * The request and result codes are ignored; only the "image_url" extra matters. An empty or
     * unparseable value becomes null and returns early, so the editor opens only for a parsed URI,
     * whose string form is passed as filePath.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val receivedImageUrl = data?.getStringExtra("image_url")
        if (receivedImageUrl != null) {
            val receivedUri = if (receivedImageUrl != "") {
                try {
                    Uri.parse(receivedImageUrl)
                } catch (ignored: Exception) {
                    null
                }
            } else {
                null
            }

            val imageUrl = receivedUri?.toString() ?: return
            val intent = Intent(this, ImageEditorActivity::class.java)
            intent.putExtra("printType", 0)
            intent.putExtra("networkPrint", true)
            intent.putExtra("templateIndex", 0)
            intent.putExtra("filePath", imageUrl)
            intent.putExtra("isFromInbox", true)
            startActivity(intent)
        }
    }

    /**
     * super.onBackPressed is not called. Instead, back always clears the task, opens the top
     * screen and finishes this activity. The redirect extra is the literal text "null", not a null
     * value.
     */
    public override fun onBackPressed() {
        val intent = Intent(this, TopScreenActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("pushRedirectUrl", "null")
        startActivity(intent)
        finish()
    }

    companion object {
        /**
         * Initial value of pendingState.
         */
        const val DEFAULT_FLAGS = 0
    }
}
