/*
 * Shows one print-history entry (its image and printed date) and lets the user preview, reprint,
 * open the extra view or delete it. onCreate builds the view binding, reads a PrintHistoryModel
 * from the intent extra "image_history_entity", loads the image with Glide and wires every click
 * handler. The print button goes through onPrintPreviewClick; for imageType 1 it first calls
 * buildPrintData, which fills the ralneLioDataModel field from the stored AR entities, and then
 * hands that field to ImageEditorActivity. A delete asks for confirmation, then deleteHistoryEntry
 * removes the database row and the image file and sets the companion flags. A guidance dialog with
 * a video is shown on each visit until the user opts out through a stored preference.
 */
package com.elsadex.instaxsquarelink.ui.print_history

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.edit
import androidx.core.net.toUri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.RalneLioDataModel
import com.elsadex.instaxsquarelink.model.ARTextPrintInfoModel
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import app.settings.AppHelper
import app.jalnetec.display.PrintContentType
import app.placement.ArPlacementLauncher
import app.print.BaseScreenActivity
import app.callbacks.ActivityActionCallback
import app.midenia.ToggleCheckedListener
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.VideoLoopListener
import app.imageeditor.ui.CancelClickListener
import app.imageeditor.ui.DialogConfigurer
import app.imageeditor.ui.ImageEditorNavigator
import app.db.entity.ImageHistoryEntity
import app.db.entity.PrintHistoryModel
import partbinding.IncludedViewBinding
import partbinding.ToolbarBinding
import app.prefs.PreferenceStore
import reporting.ErrorReporter
import screenbinding.PreviewBinding
import views.ViewFinder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref

class ImageHistoryPreviewActivity : BaseScreenActivity() {

    /**
     * Assigned in onCreate before setContentView; every click handler and topClick read it, so
     * none of them may run before onCreate has built it.
     */
    lateinit var binding: PreviewBinding
    /**
     * Assigned only after the intent extra casts to PrintHistoryModel; if the cast fails onCreate
     * returns early and this stays uninitialized.
     */
    lateinit var printHistoryModel: PrintHistoryModel
    /**
     * Written only by buildPrintData, and only in the arModelType branches that succeed;
     * onPrintPreviewClick checks isInitialized before reading it.
     */
    lateinit var ralneLioDataModel: RalneLioDataModel
    /**
     * Set only when the guidance dialog is shown, which is why onResume checks isInitialized
     * before touching it.
     */
    lateinit var dialogGuidanceUp: Dialog

    companion object {
        /**
         * Process-wide flags that deleteHistoryEntry sets to true; nothing in this class sets them
         * back to false, so whatever reads them has to clear them.
         */
        var needsRefresh = false
        var isDeleted = false
        /**
         * Deletes the row by uid on the calling thread and sets both flags. It then deletes the
         * image file if one exists at the stored path, and finally dismisses the dialog and
         * finishes the activity after 500 ms.
         */
        fun deleteHistoryEntry(
            activity: ImageHistoryPreviewActivity,
            data: ImageHistoryEntity,
            dialog: Dialog
        ) {
            val uid = data.uid
            val db = AppHelper.getInstance().weldevikDataBase
            db.imageHistoryDao().deleteById(uid)
            isDeleted = true
            needsRefresh = true
            // A null path is replaced by an empty path, and the exists check below decides whether
            // anything is deleted.
            val imagePath = data.imagePath ?: ""
            val filePath = File(imagePath)
            if (filePath.exists()) {
                filePath.delete()
            }
            // Posting to the main looper runs dismiss and finish on the UI thread. The 500 ms
            // delay keeps the confirmation dialog visible that long after the row and file are
            // already gone.
            val handler = android.os.Handler(android.os.Looper.getMainLooper())
            handler.postDelayed({
                dialog.dismiss()
                activity.finish()
            }, 500)
        }

        /**
         * Tells apart "no network" from a camera connection failure. With no usable network it
         * shows the no-connection dialog; otherwise it shows an error dialog whose message ends in
         * the code, e.g. errorCode 42 gives "<connect error text>(42)". Android Q and later checks
         * the transports of the active network; older versions use activeNetworkInfo.isConnected.
         */
        fun showConnectionError(activity: ImageHistoryPreviewActivity, errorCode: Int) {
            val connectivityManager =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                // With no active network, capabilities is null, each comparison is false, and
                // isConnected is false. A network counts only if it has a cellular, Wi-Fi or
                // Ethernet transport.
                val isConnected = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                        capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                        capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
                if (!isConnected) {
                    activity.showNoConnectionDialog()
                } else {
                    val errorMessage =
                        "${activity.getString(R.string.error_connect_camera_msg)}(${errorCode})"
                    val errorTitle = activity.getString(R.string.error_connect_camera_msg)
                    val buttonTitle = activity.getString(R.string.ok_txt)
                    val dialog = DialogUtils.buildDialog(
                        activity,
                        errorMessage,
                        errorTitle,
                        buttonTitle,
                        CancelClickListener(4),
                        8
                    )
                    dialog.show()
                }
            } else {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                // Before Q, a null activeNetworkInfo also means not connected.
                val isConnected: Boolean = activeNetworkInfo != null && activeNetworkInfo.isConnected
                if (!isConnected) {
                    activity.showNoConnectionDialog()
                } else {
                    val errorMessage =
                        "${activity.getString(R.string.error_connect_camera_msg)}(${errorCode})"
                    val errorTitle = activity.getString(R.string.error_connect_camera_msg)
                    val buttonTitle = activity.getString(R.string.ok_txt)
                    val dialog = DialogUtils.buildDialog(
                        activity,
                        errorMessage,
                        errorTitle,
                        buttonTitle,
                        CancelClickListener(4),
                        8
                    )
                    dialog.show()
                }
            }
        }
    }

    /**
     * Builds the screen from the inflated layout, then stops with an error dialog if the intent
     * data or image path is missing. Otherwise it sets up the date label, image, buttons and the
     * optional guidance dialog, in that order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // missingView returns Nothing, so it can sit to the right of ?: and keep each lookup
        // non-null. A required view that is absent throws at once with its resource name instead
        // of failing later.
        val view = layoutInflater.inflate(2131558449, null, false)
        fun missingView(root: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        val firstButton = ViewFinder.findChildViewById<Button>(2131362094, view)
            ?: missingView(view, 2131362094)
        val secondButton = ViewFinder.findChildViewById<Button>(2131362108, view)
            ?: missingView(view, 2131362108)
        // These lookups only check that the view is present; their results are discarded.
        ViewFinder.findChildViewById<Guideline>(2131362131, view) ?: missingView(view, 2131362131)
        ViewFinder.findChildViewById<Guideline>(2131362166, view) ?: missingView(view, 2131362166)
        ViewFinder.findChildViewById<ConstraintLayout>(2131362223, view) ?: missingView(view, 2131362223)
        ViewFinder.findChildViewById<ConstraintLayout>(2131362228, view) ?: missingView(view, 2131362228)
        val extraLayout = ViewFinder.findChildViewById<ConstraintLayout>(2131362260, view)
            ?: missingView(view, 2131362260)
        val includedView = ViewFinder.findChildViewById<View>(2131362281, view)
            ?: missingView(view, 2131362281)
        IncludedViewBinding.bind(includedView)
        ViewFinder.findChildViewById<Guideline>(2131362486, view) ?: missingView(view, 2131362486)
        ViewFinder.findChildViewById<Guideline>(2131362487, view) ?: missingView(view, 2131362487)
        // The root must be a ConstraintLayout; any other root type throws ClassCastException here.
        val rootLayout = view as ConstraintLayout
        val thirdButton = ViewFinder.findChildViewById<Button>(2131362794, view)
            ?: missingView(view, 2131362794)
        val firstText = ViewFinder.findChildViewById<TextView>(2131362859, view)
            ?: missingView(view, 2131362859)
        val secondText = ViewFinder.findChildViewById<TextView>(2131362869, view)
            ?: missingView(view, 2131362869)
        val cardView = ViewFinder.findChildViewById<WeldevikCardView>(2131362870, view)
            ?: missingView(view, 2131362870)
        val toolbarView = ViewFinder.findChildViewById<View>(2131363133, view)
            ?: missingView(view, 2131363133)
        val toolbarBinding = ToolbarBinding.bind(toolbarView)
        ViewFinder.findChildViewById<Guideline>(2131363146, view) ?: missingView(view, 2131363146)
        // PreviewBinding takes its views by position, so this argument order must match its
        // constructor.
        binding = PreviewBinding(
            rootLayout,
            firstButton,
            secondButton,
            extraLayout,
            thirdButton,
            firstText,
            secondText,
            cardView,
            toolbarBinding
        )
        setContentView(binding.root)
        setStatusBarColorRes(R.color.bgGrey)
        setBackgroundWhite()
        setTitleRes(R.string.str_print_history)
        // A missing extra or one of another type shows error 1217, whose action leaves the page.
        // The return skips the rest of onCreate, so no handlers are wired and printHistoryModel
        // stays unset.
        val intentData = intent.getSerializableExtra("image_history_entity")
        val data = intentData as? PrintHistoryModel ?: run {
            showErrorDialog(1217) { exitPage() }
            return
        }
        printHistoryModel = data
        val imageModel = data.imageHistoryEntity
        // A null image path shows error 1218 and ends onCreate the same way.
        val imagePath =
            imageModel.imagePath ?: return showErrorDialog(1218) { exitPage() }
        val imageView = ImageView(this)
        binding.card.addImageView(imageView)
        val date = imageModel.printedDate
        // Formats with the default locale, e.g. 5 March 2024 gives "2024/03/05". A null date
        // leaves only the "printed" label in dateText.
        val formattedDate =
            if (date != null) {
                SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
                    .format(date)
            } else ""
        // Runs after layout so the card width is measured. scale is the card width divided by an
        // unscaled card size, e.g. a width of 900 px over 1000 gives 0.9.
        binding.card.cardView.onGlobalLayout {
            val displayW = binding.card.cardView.width.toFloat()
            // The unscaled size is picked by whether the printed_date_key string contains "2024".
            val scale =
                if (getString(R.string.printed_date_key).contains("2024"))
                    displayW / BubbleConstants.CARD2024_UNSCALED_SIZE
                else
                    displayW / BubbleConstants.CARD2023_UNSCALED_SIZE
            var padding = 0
            var textSize = 0
            var lineSpacing = 0f
            // Padding, text size and line spacing stay 0 unless this string contains "0". Each
            // size constant is cut to Int before scaling and the product is cut again, e.g. 25.7
            // becomes 25, and 25 * 0.9 = 22.5 becomes 22.
            if (getString(R.string.date_font_padding_bottom_2023).contains(
                    "0"
                )
            ) {
                padding =
                    (BubbleConstants.PRINTED_DATE_PADDING_PORTRAIT.toInt() * scale).toInt()
                textSize =
                    (BubbleConstants.PRINTED_DATE_FONT_SIZE_PORTRAIT.toInt() * scale).toInt()
                lineSpacing =
                    (BubbleConstants.PRINTED_DATE_TEXT_EXTRA_LINE_SPACING * scale)
            }
            binding.dateText.apply {
                // The scaled size goes through ScreenDimensionUtils.expectedSizeToScreenWidth, and
                // the result is applied as raw pixels.
                binding.dateText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ScreenDimensionUtils.expectedSizeToScreenWidth(
                        textSize.toFloat(),
                        baseContext
                    ).toFloat()
                )
                setPadding(0, 0, 0, padding)
                // lineSpacing is passed as the multiplier, with no extra spacing added.
                setLineSpacing(0.0f, lineSpacing)

            }
        }
        // The text is set right away; only the size, padding and spacing wait for layout.
        binding.dateText.text = "${getString(R.string.printed_txt)} $formattedDate"
        try {
            // Loads the path part of the URI with disk caching turned off. Only exceptions thrown
            // while building the request reach the catch, which reports them with code 2506.
            Glide.with(this)
                .load(imagePath.toUri().path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
        } catch (exception: Exception) {
            ErrorReporter.reportError(
                2506,
                "ImageHistoryPreviewActivity: error parsing image uri. " + exception.message
            )
        }
        binding.previewButton.setOnClickListener {
            viewPreviewImage(imagePath)
        }
        // The extra button shows only for imageType 1, the same type that onPrintPreviewClick
        // routes through buildPrintData.
        if (imageModel.imageType == 1) {
            binding.extraText.visibility = View.VISIBLE
        } else {
            binding.extraText.visibility = View.GONE
        }
        binding.extraText.setOnClickListener {
            subscriptionClick(imagePath)
        }
        binding.deleteButton.setOnClickListener {
            deletePrintHistory(imageModel)
        }
        // The edit icon gets its click listener in topClick, not here.
        val editIcon = binding.editHelper.tertiary
        editIcon.setImageResource(R.drawable.icon_takeandroid)
        binding.printButton.setOnClickListener {
            onPrintPreviewClick(printHistoryModel.imageHistoryEntity, imagePath)
        }
        // Defaults to true, so the dialog appears until the user ticks the checkbox and presses
        // OK, which stores false.
        val showGuidance = PreferenceStore.getInstance().preferences
            .getBoolean("isUpGuidanceRequired", true)
        if (showGuidance) {
            android.app.Dialog(this, R.style.CustomAlertDialog).apply {
                // A mutable box that the OK handler reads; the checkbox listener is given the same
                // box.
                val dontShowAgain = Ref.BooleanRef()
                requestWindowFeature(1)
                val dialogView = layoutInflater.inflate(R.layout.guidance_dialog_layout, null, false)
                val okButton = ViewFinder.findChildViewById<Button>(R.id.ok, dialogView)
                    ?: missingView(dialogView, R.id.ok)
                ViewFinder.findChildViewById<Guideline>(2131362188, dialogView)
                    ?: missingView(dialogView, 2131362188)
                val dontShowCheckbox = ViewFinder.findChildViewById<CheckBox>(R.id.dont_show_checkbox, dialogView)
                    ?: missingView(dialogView, R.id.dont_show_checkbox)
                ViewFinder.findChildViewById<Guideline>(2131362229, dialogView)
                    ?: missingView(dialogView, 2131362229)
                ViewFinder.findChildViewById<Guideline>(2131362231, dialogView)
                    ?: missingView(dialogView, 2131362231)
                val videoView = ViewFinder.findChildViewById<VideoView>(R.id.video_play, dialogView)
                    ?: missingView(dialogView, R.id.video_play)
                ViewFinder.findChildViewById<Guideline>(2131363080, dialogView)
                    ?: missingView(dialogView, 2131363080)
                ViewFinder.findChildViewById<Guideline>(2131363086, dialogView)
                    ?: missingView(dialogView, 2131363086)
                val guidanceText = ViewFinder.findChildViewById<TextView>(R.id.guidance_text, dialogView)
                    ?: missingView(dialogView, R.id.guidance_text)
                setContentView(dialogView as ConstraintLayout)
                // The dialog can't be cancelled, so OK is its only way out and the only place the
                // preference is written.
                setCancelable(false)
                val videoURI =
                    "android.resource://com.elsadex.weldevikSquareLink/raw/${getString(R.string.image_history_guidance_video)}".toUri()
                // The frame at time 0 becomes the VideoView background, so a picture shows before
                // playback starts; the retriever is released right after.
                val mediaMetadataRetriever1 = android.media.MediaMetadataRetriever()
                mediaMetadataRetriever1.setDataSource(this@ImageHistoryPreviewActivity, videoURI)
                val bitmap = mediaMetadataRetriever1.getFrameAtTime(0)
                mediaMetadataRetriever1.release()
                videoView.setBackground(
                    BitmapDrawable(resources, bitmap)
                )

                videoView.setVideoURI(videoURI)
                // Puts the video surface above the dialog window so it is not hidden behind it.
                videoView.setZOrderOnTop(true)
                videoView.start()
                videoView.setOnCompletionListener(VideoLoopListener(videoView))

                dontShowCheckbox.setOnCheckedChangeListener(
                    ToggleCheckedListener(dontShowAgain, 1)
                )


                // The newlines in the first string become <br> because HTML collapses plain
                // newlines; the second string is appended as is. LinkMovementMethod makes any
                // links in the result clickable.
                guidanceText.text = Html.fromHtml(
                    getString(R.string.image_history_guidance_print).replace(
                        "\n",
                        "<br>"
                    ) +
                            getString(R.string.guidance_dialog_text2023),
                    0
                )
                guidanceText.movementMethod = LinkMovementMethod.getInstance()
                // Stops the video and stores false only if the box is set, then dismisses. Without
                // a tick the dialog comes back on the next visit.
                okButton.setOnClickListener {
                    videoView.stopPlayback()
                    if (dontShowAgain.element) {
                        PreferenceStore.getInstance().preferences.edit {
                            putBoolean(
                                "isUpGuidanceRequired", false
                            )
                        }
                    }
                    dismiss()
                }
                // Kept so onResume can restart the video. The field stays set after the dialog is
                // dismissed.
                dialogGuidanceUp = this
                show()
            }
        }
    }

    /**
     * Restarts the guidance video on every resume once the dialog has been created, including the
     * first resume right after onCreate.
     */
    override fun onResume() {
        super.onResume()
        if (::dialogGuidanceUp.isInitialized) {
            dialogGuidanceUp.findViewById<VideoView>(R.id.video_play).start()
        }
    }

    /**
     * Does not delete anything itself. It attaches a listener to the edit icon, so a later tap on
     * the icon opens the delete confirmation for this entry.
     */
    override fun topClick(view: android.view.View) {
        val editIcon = binding.editHelper.tertiary
        editIcon.setOnClickListener {
            deletePrintHistory(printHistoryModel.imageHistoryEntity)
        }
    }

    /** Leaves the preview, back to the history list. */
    fun exitPage() {
        finish()
    }

    /**
     * Shows a dialog with no title and the code 1013 appended to the message.
     */
    fun showNoConnectionDialog() {
        val buttonTitle = getString(2131952138)
        val message = getString(R.string.error_no_network_msg) + "(1013)"
        DialogUtils.buildDialog(
            this,
            message,
            null,
            buttonTitle,
            CancelClickListener(4),
            12
        ).show()
    }

    /**
     * The title is the error text followed by the code, e.g. 1217 gives "<error text>(1217)".
     * dialogAction is wrapped in ActivityActionCallback; onCreate passes exitPage as the action.
     */
    fun showErrorDialog(errorCode: Int, dialogAction: () -> Unit) {
        val errorTitle = "${getString(R.string.error_error_txt)}($errorCode)"
        val errorMessage = ""
        val buttonTitle: String? = null
        DialogUtils.buildDialog(
            this,
            errorTitle,
            errorMessage,
            buttonTitle,
            ActivityActionCallback(2, dialogAction),
            16
        ).show()
    }

    private fun viewPreviewImage(imagePath: String) {
        ImageEditorNavigator.openImageEditorFromPath(this, imagePath, true, false)
    }

    /**
     * The positive action receives the dialog, and deleteHistoryEntry dismisses it itself after
     * deleting.
     */
    private fun deletePrintHistory(imageModel: ImageHistoryEntity) {
        DialogUtils.buildDialog(
            this,
            getString(R.string.delete_history_text),
            getString(R.string.str_print_history),
            getString(R.string.ok_txt),
            { dialog: Dialog -> deleteHistoryEntry(this, imageModel, dialog) },
            60
        ).show()

    }

    private fun subscriptionClick(imagePath: String) {
        val arImage = File(imagePath)
        val uri = Uri.fromFile(arImage)
        ImageEditorNavigator.openImageEditorFromPath(this, uri.toString(), false, true)
    }

    /**
     * For imageType 1, it rebuilds the AR print data and starts ImageEditorActivity with it. Every
     * other type opens the editor from the file URI, the same way subscriptionClick does.
     */
    fun onPrintPreviewClick(imageModel: ImageHistoryEntity, imagePath: String) {
        if (imageModel.imageType == 1) {
            val fileUri = Uri.fromFile(File(imagePath)).toString()
            // Must run before ralneLioDataModel is read into the intent below, because that is
            // where it gets assigned.
            buildPrintData()
            // If buildPrintData assigned nothing (a null entity, an unknown arModelType, or
            // missing bubble, doodle or text data), this returns without starting the editor. The
            // failing branches have already shown an alert.
            if (!::ralneLioDataModel.isInitialized) return
            // The flag is read from this activity's own launch intent and passed on unchanged.
            val isExtractedFromVideo = intent.getBooleanExtra(
                "isExtractedFromVideo",
                false
            )

            val intent = Intent(this, ImageEditorActivity::class.java).apply {
                putExtra("printType", 2)
                putExtra("filePath", fileUri)
                putExtra("bubbleOffset", 0f)
                putExtra("ralneLioDataModel", ralneLioDataModel)
                putExtra("isExtractedFromVideo", isExtractedFromVideo)
                putExtra("isFromImageHistory", true)
                // REORDER_TO_FRONT brings an existing ImageEditorActivity in the task to the front
                // instead of stacking a new one.
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            startActivity(intent)
        } else {
            val fileUri = Uri.fromFile(File(imagePath)).toString()
            ImageEditorNavigator.openImageEditorFromPath(this, fileUri, false, true)
        }
    }

    /**
     * Maps the stored AR entities to a RalneLioDataModel. Every branch converts qrCodePosition
     * through ArPlacementLauncher.fromValue and passes 0 as the fourth argument. Branches 1, 3 and
     * 4 report an error and show an alert when their data is missing.
     */
    fun buildPrintData() {
        val ralneLioEntitiesModel = printHistoryModel.ralneLioEntitiesModel
        val ralneLioEntity = ralneLioEntitiesModel?.ralneLioEntity
        // ralneLioEntity.arModelType values 0 to 5 pick the print content type. A null entity or
        // any other value assigns nothing. Every branch converts qrCodePosition through
        // ArPlacementLauncher.fromValue.
        when (ralneLioEntity?.arModelType) {
            0 -> {
                // 3D model: the image path is empty, and the model id falls back to 0 when the 3D
                // info is absent.
                ralneLioDataModel = RalneLioDataModel(
                    "",
                    PrintContentType.MODEL_3D,
                    ArPlacementLauncher.fromValue(
                        ralneLioEntity!!.qrCodePosition
                    ),
                    0,
                    modelId = ralneLioEntitiesModel?.ar3DInfoEntity?.modelId
                        ?: 0
                )
            }

            1 -> {
                // Bubble needs both its info entity and its image path. The return after assigning
                // skips the error path; any missing piece falls through, reports 2512 and shows
                // the alert.
                val bubbleInfo = ralneLioEntitiesModel?.arBubbleInfoEntity
                if (bubbleInfo != null) {
                    val bubbleImagePath = bubbleInfo.bubbleImagePath
                    if (bubbleImagePath != null) {
                        val imageUri = Uri.fromFile(File(bubbleImagePath)).toString()
                        ralneLioDataModel = RalneLioDataModel(
                            imagePath = imageUri,
                            printType = PrintContentType.BUBBLE,
                            qrPositionByte = ArPlacementLauncher.fromValue(
                                ralneLioEntity!!.qrCodePosition
                            ),
                            0,
                            bubbleType = bubbleInfo.bubbleType
                        )
                        return
                    }
                }
                ErrorReporter.reportError(2512, "ImageHistoryPreview onPrintPreviewClick: bubbleImagePath not available")
                DialogUtils.showAlert(this, null, DialogConfigurer(7), 6)
            }

            2 -> {
                // Background filter: the image path is empty, and filterId falls back to 0.
                ralneLioDataModel = RalneLioDataModel(
                    imagePath = "",
                    printType = PrintContentType.BACKGROUND_FILTER,
                    qrPositionByte = ArPlacementLauncher.fromValue(
                        ralneLioEntity!!.qrCodePosition
                    ),
                    0,
                    bgFilterId = ralneLioEntitiesModel?.arBgFilterInfoEntity?.filterId
                        ?: 0
                )
            }

            3 -> {
                // Doodle follows the bubble pattern: it needs the info entity and the preview
                // image path, otherwise it reports 2512.
                val doodleInfo = ralneLioEntitiesModel?.arDoodleInfoEntity
                if (doodleInfo != null) {
                    val doodleImagePath = doodleInfo.doodleImageForPreview
                    if (doodleImagePath != null) {
                        val doodleImageUri = Uri.fromFile(File(doodleImagePath)).toString()
                        ralneLioDataModel = RalneLioDataModel(
                            imagePath = doodleImageUri,
                            printType = PrintContentType.DOODLE,
                            qrPositionByte = ArPlacementLauncher.fromValue(
                                ralneLioEntity!!.qrCodePosition
                            ),
                            0,
                            animationType = doodleInfo.animationType,
                            doodleImageForPreview = doodleInfo.doodleImageForPreview
                        )
                        return
                    }
                }
                ErrorReporter.reportError(2512, "ImageHistoryPreview onPrintPreviewClick : doodleImagePath not available")
                DialogUtils.showAlert(this, null, DialogConfigurer(8), 6)
            }

            4 -> {
                // Text copies every stored text field into ARTextPrintInfoModel. The saved image
                // path serves as both imagePath and imagePathForSavingInDB; a missing entity
                // reports 2508.
                val textInfo = ralneLioEntitiesModel?.arTextInfoEntity
                if (textInfo != null) {
                    ralneLioDataModel = RalneLioDataModel(
                        imagePath = textInfo.textContentSavedImagePath,
                        printType = PrintContentType.TEXT,
                        qrPositionByte = ArPlacementLauncher.fromValue(
                            ralneLioEntity!!.qrCodePosition
                        ),
                        0,
                        textInfo = ARTextPrintInfoModel(
                            text = textInfo.textContent,
                            fontName = textInfo.fontName,
                            fontSize = textInfo.fontSize,
                            textColor = textInfo.textColor,
                            animationType = textInfo.animationType,
                            relativePosXPercent = textInfo.relativePosXPercent,
                            relativePosYPercent = textInfo.relativePosYPercent,
                            textRectWidthPercent = textInfo.textRectWidthPercent,
                            textRectHeightPercent = textInfo.textRectHeightPercent,
                            rotation = textInfo.rotation,
                            imagePathForSavingInDB = textInfo.textContentSavedImagePath,
                            textAlignmentType = textInfo.textAlignmentType,
                        ),
                    )
                } else {
                    ErrorReporter.reportError(2508, "ImageHistoryPreview onPrintPreviewClick: arTextInfoEntity not available")
                    DialogUtils.showAlert(this, null, DialogConfigurer(9), 6)
                }

            }

            5 -> {
                // Sketch has no error path: a missing icon path is passed on as null.
                ralneLioDataModel = RalneLioDataModel(
                    imagePath = ralneLioEntitiesModel?.arSketchIconInfoEntity?.iconImagePath,
                    printType = PrintContentType.SKETCH,
                    qrPositionByte = ArPlacementLauncher.fromValue(
                        ralneLioEntity!!.qrCodePosition
                    ),
                    0
                )
            }
        }
    }

}
