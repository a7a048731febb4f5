/*
 * Shows one inbox item in a preview card and wires its action buttons. onCreate builds the view
 * binding by checking each required child view, hides the content group, reads the InboxEntity
 * from the intent and starts a NetworkPrintDownloader with an InboxPreviewRefreshCallback. The
 * companion's bindPreview then fills the card with the front and reaction images, password,
 * updated and expiry dates, and makes the group visible. The companion helpers take the activity
 * as an argument and read and write its public fields. backImageView is created in onCreate and
 * frontImageView in bindPreview, so captureScreenshot needs bindPreview to have run first.
 */
package com.elsadex.networkprint.ui.inbox

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import com.bumptech.glide.Glide
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.networkprint.R
import listeners.DialogCallbackListener
import app.jalnetec.state.DialogUtils
import app.db.entity.InboxEntity
import app.inbox2.GuidanceFragment
import app.inbox2.InboxPreviewActionClickListener
import app.inbox2.InboxPreviewRefreshCallback
import inboxpreview.InboxPreviewRunnable
import app.inbox2.InboxPreviewUrlClickListener
import app.inbox2.ProgressDialogCallback
import app.printer2.Defaults
import app.print.BaseScreenActivity
import views.ViewLookup as ViewFinder
import app.settings.AppHelper
import textutil.isBlankText
import databinding.InboxPreviewBinding
import fennerio.DownloadSource
import fennerio.NetworkPrintDownloader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Its binding, entity and the two image views are public because the companion helpers read and
 * assign them from outside the instance.
 */
class InboxPreviewActivity : BaseScreenActivity() {

    companion object {
        const val DEFAULT_SOURCE_TYPE = 0

        /**
         * Makes the content group visible and fills the card only when inboxEntity is set. The
         * button listeners are attached even when it is null, and dataServerType then falls back
         * to Defaults.dataServerType.
         */
        fun bindPreview(activity: InboxPreviewActivity) {
            activity.binding.group.visibility = View.VISIBLE
            val inboxEntity = activity.inboxEntity
            if (inboxEntity != null) {
                // message type
                val type = inboxEntity.messageType
                // Message type 1 hides both the link and the title rows; any other value, or null,
                // leaves them as laid out.
                if (type != null && type == 1) {
                    activity.binding.linkView.visibility = View.GONE
                    activity.binding.titleView.visibility = View.GONE
                }
                // preview imagePath
                val imageUri = inboxEntity.imagePath
                // preview reactionImagePath
                val reactionUri = inboxEntity.reactionOverlayPath

                // A new front ImageView is created on every call and handed to the card's
                // addImageView before its image starts loading.
                activity.frontImageView = ImageView(activity, null)
                activity.binding.cardView.addImageView(activity.frontImageView!!)
                activity.loadImage(imageUri, activity.frontImageView!!)

                // backImageView comes from onCreate, so it is normally set here; it is added after
                // the front view and loads the reaction overlay path.
                val backView = activity.backImageView
                if (backView != null) {
                    // back image
                    activity.binding.cardView.addImageView(backView)
                    activity.loadImage(reactionUri, backView)
                }
                // Both runnables go to the main looper with the same 100 ms delay. The one with
                // argument 1 is queued first, so it runs before the one with argument 0.
                Handler(Looper.getMainLooper()).postDelayed(
                    InboxPreviewRunnable(activity, 1),
                    100
                )
                Handler(Looper.getMainLooper()).postDelayed(
                    InboxPreviewRunnable(activity, 0),
                    100
                )

                // 暗号化パスワード not null -> パスワード付き画像 ---> パスワード表示
                val password = inboxEntity.imagePassword
                // Any non-null password, even an empty one, replaces the title text with the
                // formatted password string.
                if (password != null) {
                    val text = activity.getString(R.string.inbox_preview_image_password, password)
                    activity.binding.titleView.text = text
                }

                // preview updated date
                val lastUpdatedDate = inboxEntity.lastUpdatedDate
                val lastUpdateDateString = AppHelper.formatUtcDate(lastUpdatedDate, "yyyy/MM/dd HH:mm")
                activity.binding.timeView.text = lastUpdateDateString

                // your right to edit will expire at
                val expiryDate = inboxEntity.expiryDate
                // The expiry date is first written as a UTC string in the
                // yyyy-MM-dd'T'HH:mm:ss.SSS pattern and then reformatted to yyyy/MM/dd by
                // formatUtcDate. When expiryDate is null, dateString stays null and formatUtcDate
                // receives null.
                var dateString: String? = null
                if (expiryDate != null) {
                    try {
                        val outputFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
                        outputFormat.timeZone = TimeZone.getTimeZone("UTC")
                        dateString = outputFormat.format(expiryDate)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                        dateString = ""
                    }
                }
                val expiry = AppHelper.formatUtcDate(dateString , "yyyy/MM/dd")
                activity.binding.dateView.text = expiry
            }

            // ====== ユーザーアクションボタン ============
            activity.binding.editButton0.setOnClickListener(InboxPreviewActionClickListener(activity, 0))
            activity.binding.actionButton1.setOnClickListener(InboxPreviewActionClickListener(activity, 1))
            activity.binding.actionButton2.setOnClickListener(InboxPreviewActionClickListener(activity, 2))
            // dataServerType is read once and given to both URL listeners, the link button and the
            // link row.
            val dataServerType = activity.inboxEntity?.dataServerType ?: Defaults.dataServerType
            activity.binding.linkButton.setOnClickListener(InboxPreviewUrlClickListener(dataServerType, activity))
            activity.binding.linkView.setOnClickListener(InboxPreviewUrlClickListener(activity, dataServerType))
            activity.binding.actionButton3.setOnClickListener(InboxPreviewActionClickListener(activity, 3))
        }

        /**
         * Picks which error dialog to show. With no usable connection it shows the no-network
         * dialog and returns. Otherwise it shows the network error dialog with errorCode appended,
         * so code 500 gives the message followed by "(500)".
         */
        fun checkNetworkAndShowError(errorCode: Int, activity: InboxPreviewActivity) {
            val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // From Android Q, a connection counts only if the active network has a cellular, Wi-Fi
            // or Ethernet transport, so another transport on its own is treated as no network.
            // Older versions check activeNetworkInfo.isConnected instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val activeNetwork = connectivityManager.activeNetwork
                val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                if (networkCapabilities == null || !(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                ) {
                    activity.showNoNetworkDialog()
                    return
                }
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo == null || !networkInfo.isConnected) {
                    activity.showNoNetworkDialog()
                    return
                }
            }
            val title = activity.getString(R.string.error_dialog_title_network)
            val errorString = activity.getString(R.string.error_dialog_message_network) + "($errorCode)"
            val ok           =  activity.getString(R.string.common_button_ok)
            DialogUtils.showDialog(activity, errorString, title, ok, DialogCallbackListener(1), 8).show()
        }

        /**
         * Paints the front view, then the back view over it, onto a white ARGB_8888 bitmap sized
         * to the front view's measured size. Whatever of the back view lies outside that size is
         * clipped. Both views must be non-null and measured, since a zero width or height makes
         * createBitmap throw. Each call saves a new PNG under a random UUID name and returns the
         * saved file's path as a string.
         */
        fun captureScreenshot(activity: InboxPreviewActivity): String {
            // 画面のキャプチャをとる（トリミング無し）
            val frontView: View = activity.frontImageView!!
            val backView: View = activity.backImageView!!
            val bmp = Bitmap.createBitmap(frontView.measuredWidth, frontView.measuredHeight, Bitmap.Config.ARGB_8888)
            val myCanvas = Canvas(bmp)
            myCanvas.drawColor(Color.WHITE)
            // 前後の画像共描き
            frontView.draw(myCanvas)
            backView.draw(myCanvas)

            // 画像を保存して、画像パスを返す
            val outputDirectory = DialogUtils.getOutputDirectory(activity)
            val savedFile = DialogUtils.saveBitmap(bmp, outputDirectory, "${UUID.randomUUID()}.png")
            return savedFile.toString()
        }

        /**
         * Deletes the entity's row inside a transaction and then removes its reaction and main
         * image files if they exist. The ProgressDialogCallback built from the dialog is invoked
         * last, after both file deletions.
         */
        fun deleteInboxEntry(dialog: Dialog, activity: InboxPreviewActivity) {
            // DB から削除
            val repository = AppHelper.getPoolInstance()
            val inboxDao = repository.weldevikDataBase.inboxDao()
            val database = inboxDao.database
            // This blocking database work must run off the main thread, and the check happens
            // before the transaction opens.
            database.assertNotMainThread()
            database.beginTransaction()
            try {
                inboxDao.deletionAdapter.handle(activity.inboxEntity)
                // The delete is marked successful only if handle returns. endTransaction in
                // finally then commits, or rolls back when handle threw.
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            // ReactionImage削除
            val reactionImagePath = activity.inboxEntity?.reactionOverlayPath ?: ""
            val reactionImage = File(reactionImagePath)
            if (reactionImage.exists()) {
                reactionImage.delete()
            }
            val imagePath = activity.inboxEntity?.imagePath ?: ""
            val targetImage = File(imagePath)
            // The callback is built before the image file is deleted but only invoked after it.
            val callback = ProgressDialogCallback(dialog, activity)
            if(targetImage.exists() ) {
                targetImage.delete()
            }
            callback()
        }
    }

    // ====== UI Component ============
    lateinit var binding: InboxPreviewBinding
    var isFirstLoad = true

    // ========== Intent Inbox Entity ========
    var inboxEntity: InboxEntity? = null

    /** 画像プレビュー */
    var frontImageView: ImageView? = null
    /**
     * Created once in onCreate, before the download starts, so bindPreview can add it to the card.
     */
    var backImageView: ImageView? = null

    /**
     * @param url urlの文字列．もしくは画像パス（アプリの内部パス）
     * */
    private fun loadImage(url: String?, imageView: ImageView) {
        // 空の場合は、何もしない。
        if (url != null && !url.isBlankText()) {
            Glide.with(this)
                .load(Uri.parse(url).path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
        }
    }

    /**
     * Builds and checks the binding, sets up the screen chrome and back icon, reads the entity and
     * starts the download. The card itself is filled later by bindPreview.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_inbox_preview, null, false)
        // 必須ビューを順に探し、見つからなければそのIDで例外を投げる
        var missingId = R.id.action_button_1
        // The run block returns null at the first lookup that fails. missingId is updated before
        // each lookup, so at that point it still holds the failing ID. Lookups whose results are
        // discarded only check that the view exists.
        val inflatedBinding = run {
            val actionButton1 = ViewFinder.findChildViewById(missingId, view) as LinearLayout? ?: return@run null
            missingId = R.id.action_button_2
            val actionButton2 = ViewFinder.findChildViewById(missingId, view) as LinearLayout? ?: return@run null
            missingId = R.id.action_button_3
            val actionButton3 = ViewFinder.findChildViewById(missingId, view) as Button? ?: return@run null
            missingId = R.id.edit_button_0
            val editButton0 = ViewFinder.findChildViewById(missingId, view) as ImageView? ?: return@run null
            missingId = R.id.link_view
            val linkView = ViewFinder.findChildViewById(missingId, view) as LinearLayout? ?: return@run null
            missingId = R.id.link_button
            val linkButton = ViewFinder.findChildViewById(missingId, view) as Button? ?: return@run null
            missingId = R.id.card_container
            ViewFinder.findChildViewById(missingId, view) as ConstraintLayout? ?: return@run null
            missingId = R.id.content_container
            ViewFinder.findChildViewById(missingId, view) as ConstraintLayout? ?: return@run null
            missingId = R.id.button_layout
            val buttonLayout = ViewFinder.findChildViewById(missingId, view) as LinearLayout? ?: return@run null
            missingId = R.id.date_layout
            ViewFinder.findChildViewById(missingId, view) as LinearLayout? ?: return@run null
            missingId = R.id.date_label
            ViewFinder.findChildViewById(missingId, view) as TextView? ?: return@run null
            missingId = R.id.guideline
            ViewFinder.findChildViewById(missingId, view) as Guideline? ?: return@run null
            missingId = R.id.top_divider
            val topDivider = ViewFinder.findChildViewById(missingId, view) ?: return@run null
            missingId = R.id.card_view
            val cardView = ViewFinder.findChildViewById(missingId, view) as WeldevikCardView? ?: return@run null
            missingId = R.id.time_layout
            ViewFinder.findChildViewById(missingId, view) as LinearLayout? ?: return@run null
            missingId = R.id.time_label
            ViewFinder.findChildViewById(missingId, view) as TextView? ?: return@run null
            missingId = R.id.bottom_divider
            val bottomDivider = ViewFinder.findChildViewById(missingId, view) ?: return@run null
            missingId = R.id.title_view
            val titleView = ViewFinder.findChildViewById(missingId, view) as TextView? ?: return@run null
            missingId = R.id.date_view
            val dateView = ViewFinder.findChildViewById(missingId, view) as TextView? ?: return@run null
            missingId = R.id.time_view
            val timeView = ViewFinder.findChildViewById(missingId, view) as TextView? ?: return@run null
            missingId = R.id.group
            val group = ViewFinder.findChildViewById(missingId, view) as Group? ?: return@run null
            InboxPreviewBinding(
                view as ConstraintLayout, actionButton1, actionButton2, actionButton3, editButton0,
                linkView, linkButton, buttonLayout, topDivider, cardView, bottomDivider,
                titleView, dateView, timeView, group
            )
        }
        // The exception message uses the full resource name of the first missing ID.
        if (inflatedBinding == null) {
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        binding = inflatedBinding
        setContentView(binding.root)
        setBackgroundWhite()
        // ステータスバーの背景色変更
        setStatusBarColorRes(R.color.primaryAccentBackground)
        // Toolbar
        setTitleRes(R.string.inbox_toolbar_preview)

        // set custom back icon
        val backButtonIcon = getDrawable(R.drawable.close)
        // button_back is found through the activity's content, not the binding. If findViewById
        // returns null, the call on it throws.
        findViewById<ImageView>(R.id.button_back).setImageDrawable(backButtonIcon)

        // ========== Blur Effect Setting ========
        val renderScript = RenderScript.create(this)
        ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript)).destroy()
        renderScript.destroy()

        // Created before the entity is read, so it exists by the time bindPreview adds it to the
        // card.
        backImageView = ImageView(this, null)

        // ========== Intent Inbox Entity ========
        inboxEntity = intent.getSerializableExtra("inbox_preview_Entity") as? InboxEntity

        // ========== プレビュー描画の準備　＆　API　======
        // hiding the main content area（Group）
        binding.group.visibility = View.GONE

        // A missing entity, uid or serverUid ends onCreate here, so the content stays hidden and
        // no download starts.
        val inbox = inboxEntity ?: return
        val inboxId = inbox.uid ?: return
        val id = inbox.serverUid ?: return

        // The callback receives both serverUid and uid. The downloader gets serverUid, the
        // latest-data source, the entity's dataServerType and no URI.
        val callback = InboxPreviewRefreshCallback(this, id, inboxId)
        val networkPrintRequest =NetworkPrintDownloader(this, id, DownloadSource.FETCH_LATEST_DATA, inbox.dataServerType, callback = callback, uri = null)
        networkPrintRequest.start2()
    }

    /**
     * Opens GuidanceFragment with isNetworkPrint set to false under the tag network_help_dialog.
     */
    override fun topClick(view: View) {
        val fragment = GuidanceFragment()
        val bundle = Bundle()
        bundle.putBoolean("isNetworkPrint", false)
        fragment.arguments = bundle
        fragment.show(this.supportFragmentManager, "network_help_dialog")
    }

    /**
     * Appends the fixed code 1013 to the no-network message. The text goes in the argument slot
     * where checkNetworkAndShowError passes its message, and null goes where that call passes a
     * title.
     */
    fun showNoNetworkDialog() {
        val button1String = getString(R.string.common_button_close)
        val title = getString(R.string.error_dialog_message_no_network) + "(1013)"

        val dialog = DialogUtils.showDialog(this, title, null, button1String, DialogCallbackListener(1), 12)
        dialog.show()
    }

    /**
     * Recomputed on every read from the window's visible display frame. It returns the top edge of
     * the area that system decorations such as the status bar leave visible.
     */
    val visibleTop: Int
        get() {
            val r = Rect()
            //r will be populated with the coordinates of your view that area still visible.
            window.decorView.getWindowVisibleDisplayFrame(r)
            return r.top
        }
}
