/*
 * Shows a chosen video in a player above a horizontal strip of thumbnails, lets the user pick a
 * moment, and saves the frame on screen as an image. onCreate reads the intent extras and checks
 * the video's duration with FFmpegMediaMetadataRetriever. If the duration is missing or over the
 * limit, it stops at a message dialog; otherwise it builds the ExoPlayer, the strip adapter, its
 * scroll listener and a ThumbnailMakerThread, each handed this activity. A capture click pauses
 * playback, locks the strip and calls extractFrame, which saves the bitmap and passes its Uri to
 * finishWithResult. finishWithResult either returns the Uri to the caller or opens an editing
 * screen chosen by printType.
 */
package com.elsadex.instaxsquarelink.ui.imagepicker

import app.crop.DispatchAction
import app.adapter.SectionAdapter
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.print.BaseScreenActivity
import app.bridge.DelegatingHandler
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource
import databinding.ActivityBinding
import app.jalnetec.state.DialogUtils
import app.imageeditor.ui.DialogConfigurer
import app.imageeditor.ui.ImageEditorNavigator
import app.imageeditor.ui.ScreenActionHandler
import app.dialog2.ImageUtils
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong
import partbinding.IncludedViewBinding as IncludedLayoutBinding
import partbinding.ToolbarBinding as IncludedPanelBinding
import app.logging.Logger2
import app.settings.AppHelper
import preview.MessageDialogConfigurer
import app.preview.PlayerEventListener
import app.preview.PrintTypeInfo
import app.preview.ThumbnailMakerThread
import app.preview.VideoScrollListener
import app.jalnetec.util.WeldevikUtils
import views.ViewFinder
import wseemann.media.FFmpegMediaMetadataRetriever

class VideoPreviewActivity : BaseScreenActivity() {


    // -----------------------------------------------------------------------------------------------------

    lateinit var binding: ActivityBinding

    /**
     * Item list backing thumbnailAdapter; it starts empty and is also exposed as frames.
     */
    val thumbnails = ArrayList<Any>()
    var thumbnailAdapter: SectionAdapter? = null

    var currentPosition: Long = 0
    var scale = 0f
    /**
     * Like exoPlayer, this is set only when onCreate passes the duration checks.
     */
    lateinit var thumbnailMakerThread: ThumbnailMakerThread
    /**
     * Stays 0 unless the metadata read succeeds; extractFrame clamps seeks to it and onCreate
     * compares it with 181000.
     */
    var videoDuration: Long = 0//in milliseconds
    /**
     * Read from param_print_type_value with DEFAULT_VALUE 0 as fallback; finishWithResult acts
     * only on 1, 2 and 4.
     */
    var printType = 0
    /**
     * When true, finishWithResult hands the image Uri back through setResult instead of opening an
     * editor.
     */
    var imageResultMode = false

    /**
     * Built in onCreate only when the video passes the checks, so onPause and onStop test
     * isInitialized before using it.
     */
    lateinit var exoPlayer: ExoPlayer

    // Names the strip's scroll listener and callbacks use: the strip's scrolled distance in pixels
    // and the video milliseconds per pixel.
    var overoll: Long get() = currentPosition; set(value) { currentPosition = value }
    /**
     * Read-only aliases: scrollOffset gives the same value as overoll, and helper and timePerPixel
     * both give scale.
     */
    val scrollOffset: Long get() = currentPosition
    val helper: Float get() = scale
    val timePerPixel: Float get() = scale
    val frames: ArrayList<Any> get() = thumbnails

    companion object {

        // -----------------------------------------------------------------------------------------------------

        const val DEFAULT_VALUE = 0

        // -----------------------------------------------------------------------------------------------------
        @JvmStatic
        fun formatTime(activity: VideoPreviewActivity, millis: Long): String {
            // Rounds to whole seconds first, so 65499 ms becomes 65 s, then 65000 ms, shown as
            // 01:05, while 65500 ms rounds up to 01:06.
            var seconds = (millis.toDouble() / 1000).roundToLong()
            seconds *= 1000
            // Hours appear only from one hour up; 3725600 ms rounds to 3726000 ms and gives
            // 01:02:06, with minutes and seconds taken modulo 60.
            return if (TimeUnit.MILLISECONDS.toHours(seconds) > 0) {
                String.format(
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(seconds),
                    TimeUnit.MILLISECONDS.toMinutes(seconds) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1)
                )
            } else {
                // Under an hour only minutes and seconds show; 59 min 59.6 s rounds to 3600 s and
                // so takes the branch above as 01:00:00.
                String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(seconds),
                    TimeUnit.MILLISECONDS.toSeconds(seconds) % TimeUnit.MINUTES.toSeconds(1)
                )
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------
    fun blockRecyclerTouch() {
        // Returning true consumes every touch event, so the strip can no longer be dragged once
        // this runs.
        binding.thumbnailRecycler.setOnTouchListener({ v, event -> true })
    }

    // -----------------------------------------------------------------------------------------------------
    fun extractFrame(loadingDialog: Dialog, startTimeMs: Long) {

        try {
            // A request past the end is pulled back to videoDuration; for example, 181500 with a
            // 181000 duration seeks to 181000.
            var seekTimeMs: Long = startTimeMs

            if (seekTimeMs > videoDuration) {
                seekTimeMs = videoDuration
            }

            println("seekTo: extractFrame $seekTimeMs")

            // The same extra is read again in the catch branch, because this val is out of scope
            // there.
            val printTypeInfo = intent.getParcelableExtra<PrintTypeInfo>("paramPrintTypeInfo")

            // The frame is read from the player's surface as it is now, before the seek below
            // runs; a surface that is not a TextureView fails the cast and lands in the catch.
            val bitmap = (binding.playerView.videoSurfaceView as TextureView).bitmap

            exoPlayer.seekTo(seekTimeMs)

            // A null bitmap is reported and still ends in finishWithResult, with a null Uri.
            if (bitmap != null) {
                // The file name comes from the PrintTypeInfo extra and falls back to
                // video_image_wide.jpg when the extra or its name is absent.
                val uri = ImageUtils.saveBitmap(
                    bitmap,
                    ImageUtils.getTempDir(this),
                    printTypeInfo?.fileName ?: "video_image_wide.jpg"
                )

                // Dismiss only while the dialog shows and the activity is neither finishing nor
                // destroyed; every exit path repeats this guard.
                if (loadingDialog.isShowing && !isFinishing && !isDestroyed)
                    loadingDialog.dismiss()

                finishWithResult(uri, printTypeInfo)
            } else {
                WeldevikUtils.reportError(2122, "VideoPreviewActivitiy extractFrame bitmap returns null")
                if (loadingDialog.isShowing && !isFinishing && !isDestroyed)
                    loadingDialog.dismiss()
                finishWithResult(null, printTypeInfo)
            }

        } catch (e: Exception) {
            println("seekTo: exception " + e.localizedMessage)
            // While the time asked for is above zero, an exception restarts the extraction 20 ms
            // earlier, and the dialog is still open when it does.
            if (startTimeMs > 0) {
                // Starting at 1000 ms, a failure that keeps repeating runs again at 980, 960 and
                // so on down to 0, which is 50 further calls before the null result, each one a
                // deeper recursion.
                extractFrame(loadingDialog, startTimeMs - 20)
            } else {
                if (loadingDialog.isShowing && !isFinishing && !isDestroyed)
                    loadingDialog.dismiss()
                finishWithResult(null, intent.getParcelableExtra<PrintTypeInfo>("paramPrintTypeInfo"))
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------
    fun finishWithResult(imageUri: Uri?, printTypeInfo: PrintTypeInfo?) {
        // In result mode the activity ends itself; in the other branch it stays open under the
        // screen it starts, and a printType other than 1, 2 or 4 starts nothing.
        if (imageResultMode) {
            // We just need to pass the URL back to the original activity and close the video preview activity
            val resultIntent = Intent()
            resultIntent.putExtra("data_extracted_image_uri", imageUri.toString())
            resultIntent.putExtra("isExtractedFromVideo", true)
            setResult(RESULT_OK, resultIntent)
            finish()
        } else {
            // Continue the default video flow: launch the respective new activity
            when (printType) {
                2 -> {
                    AppHelper.openArEditScreen(this, imageUri.toString(), null, true)
                }
                1 -> {

                    ImageEditorNavigator.openImageEditorFromPath(
                        this,
                        imageUri.toString(),
                        true,
                        false
                    )
                }
                4 -> {
                    // templateIndex must be present in this branch, because it is unwrapped with
                    // !! before the extra is set, and a null there throws.
                    val templateIndex = printTypeInfo?.templateIndex
                    val imageUriFromVideo = imageUri.toString()
                    val i = Intent(this, ImageEditorActivity::class.java)
                    i.putExtra("printType", 4)
                    i.putExtra("filePath", imageUriFromVideo)
                    i.putExtra("templateIndex", templateIndex!!)
                    i.putExtra("isExtractedFromVideo", true)
                    startActivity(i)
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------

    override fun onBackPressed() {
        // Back closes only this activity with no result set, so a caller in result mode receives
        // the default cancelled result.
        finish()
    }

    override fun onDestroy() {
        // When onCreate stopped at a metadata problem, neither lateinit is set, so the first
        // access throws and the empty catch lets super.onDestroy still run.
        try {
            thumbnailMakerThread.interrupt()
            exoPlayer.stop()
            exoPlayer.release()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    // -----------------------------------------------------------------------------------------------------

    override fun onPause() {
        super.onPause()
        // Only playWhenReady is cleared, so the player keeps its position and prepared state while
        // paused.
        if (::exoPlayer.isInitialized) {
            exoPlayer.playWhenReady = false
        }
    }

    // -----------------------------------------------------------------------------------------------------

    override fun onStop() {
        super.onStop()
        // Playback is paused here as well, under the same initialization guard as onPause.
        if (::exoPlayer.isInitialized) {
            exoPlayer.playWhenReady = false
        }
    }

    // -----------------------------------------------------------------------------------------------------

    override fun topClick(view: View) {
        // finishAffinity closes this activity and those below it that share its affinity before
        // the top screen is started.
        finishAffinity()
        val startIntent = Intent(this@VideoPreviewActivity, TopScreenActivity::class.java)
        // Assigning flags replaces any earlier value, then CLEAR_TASK and CLEAR_TOP are added so
        // the top screen starts in a fresh task.
        startIntent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startIntent.putExtra("pushRedirectUrl", "null")
        startActivity(startIntent)
    }

    // -----------------------------------------------------------------------------------------------------

    fun onCaptureFrameButtonClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Clicks are acted on only when isClickAllowed(1000) returns true.
        if (isClickAllowed(1000)) {
            Logger2.log("VideoPreviewActivity, taking frame from video")

            val loadingDialog = DialogUtils.createDialog(
                this,
                "",
                true,
                DialogConfigurer(5)
            )
            loadingDialog.show()

            binding.captureImage.setImageResource(R.drawable.img_round_ok)
            // Playback is paused and the strip locked before reading currentPosition, so the
            // position stays put while the frame is taken.
            exoPlayer.playWhenReady = false
            blockRecyclerTouch()
            extractFrame(loadingDialog, exoPlayer.currentPosition)
        }
    }

    // -----------------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent; setContentView below attaches it after all lookups have
        // succeeded.
        val view: View = layoutInflater.inflate(R.layout.activity_video_preview, null, false)

        // every view of the layout is required; a missing one is reported by its resource name
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // missingView returns Nothing, so each elvis yields a non-null view; the lookups without a
        // val only check that the view exists.
        val captureImage = ViewFinder.findChildViewById(2131362158, view) as ImageView? ?: missingView(2131362158)
        val progressBar = ViewFinder.findChildViewById(2131362194, view) as ProgressBar? ?: missingView(2131362194)
        ViewFinder.findChildViewById(2131362630, view) as ImageView? ?: missingView(2131362630)
        ViewFinder.findChildViewById(2131362680, view) as LinearLayout? ?: missingView(2131362680)
        ViewFinder.findChildViewById(2131362847, view) as ConstraintLayout? ?: missingView(2131362847)
        val currentPositionMarker = ViewFinder.findChildViewById(2131362851, view) as ImageView? ?: missingView(2131362851)
        val currentPositionText = ViewFinder.findChildViewById(2131362852, view) as TextView? ?: missingView(2131362852)
        val includedLayout = ViewFinder.findChildViewById(2131363037, view) as View? ?: missingView(2131363037)
        // The bind results are not kept; these calls only need the included layouts to bind
        // without throwing.
        IncludedLayoutBinding.bind(includedLayout)
        val includedPanel = ViewFinder.findChildViewById(2131363133, view) as View? ?: missingView(2131363133)
        IncludedPanelBinding.bind(includedPanel)
        val thumbnailRecyclerView = ViewFinder.findChildViewById(2131363250, view) as RecyclerView? ?: missingView(2131363250)
        val thumbnailRecyclerLayout = ViewFinder.findChildViewById(2131363251, view) as ConstraintLayout? ?: missingView(2131363251)
        val playerView = ViewFinder.findChildViewById(2131363254, view) as PlayerView? ?: missingView(2131363254)

        // The constructor takes the root as a RelativeLayout, so the layout's root must be one, or
        // the cast throws.
        binding = ActivityBinding(
            view as RelativeLayout,
            captureImage,
            progressBar,
            currentPositionMarker,
            currentPositionText,
            thumbnailRecyclerView,
            thumbnailRecyclerLayout,
            playerView
        )
        setContentView(view)
        setTitleRes(R.string.print_mode_snap_movie)

        // Uri.parse is given the raw string extra, and the resulting Uri feeds the metadata
        // reader, the player source and the thumbnail thread.
        val videoFileNameUri =
            Uri.parse(intent.getStringExtra("param_video_file_path"))
        printType = intent.getIntExtra("param_print_type_value", DEFAULT_VALUE)
        imageResultMode = intent.getBooleanExtra("param_image_result_mode", false)

        // Set on any duration problem; when true, none of the player or strip setup below runs.
        var trouble = false

        // get the length of video and restrict the video load under 3 min
        val ffmpegMediaMetadataRetriever: FFmpegMediaMetadataRetriever = FFmpegMediaMetadataRetriever()
        // Only IllegalArgumentException is caught; a non-numeric duration also lands there, since
        // NumberFormatException from toLong is a subclass, and finally releases the retriever in
        // every case.
        try {
            ffmpegMediaMetadataRetriever.setDataSource(this, videoFileNameUri)
            val duration: String = ffmpegMediaMetadataRetriever.extractMetadata( FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION)
                ?: throw IllegalArgumentException("Duration metadata missing")
            videoDuration = duration.toLong()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            trouble = true
        } finally {
            ffmpegMediaMetadataRetriever.release()
        }

        // if video file corrupted, even duration value will be empty. So show the dialog with corrupted case message
        if (trouble) {
            DialogUtils.showMessageDialog(this, null,
                MessageDialogConfigurer(2131951849, this),
                6)
        } else {
            // if video total length is more than 3 min, then show the dialog with more than 3min length message
            trouble = if (videoDuration > 181000) {
                DialogUtils.showMessageDialog(this, null,
                    MessageDialogConfigurer(2131951850, this),
                    6)
                true
            } else {
                false
            }
        }

        // When trouble is set, exoPlayer and thumbnailMakerThread stay uninitialized and the
        // activity shows only the message dialog.
        if (!trouble) {
            val dataSourceFactory = DefaultDataSource.Factory(this)
            val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(videoFileNameUri))
            exoPlayer = ExoPlayer.Builder(this).build()
            binding.playerView.requestFocus()
            binding.playerView.player = exoPlayer
            exoPlayer.setMediaSource(videoSource)
            // EXACT makes seeks land on the requested time rather than a nearby sync frame, so the
            // player's position matches the time asked for.
            exoPlayer.setSeekParameters(SeekParameters.EXACT)
            exoPlayer.prepare()
            exoPlayer.addListener(
                PlayerEventListener(
                    this
                )
            )

            // The handler, the scroll listener and the thumbnail thread below all receive this
            // activity.
            val adapterHandler = DelegatingHandler(this, 17)

            thumbnailAdapter = SectionAdapter(thumbnails, R.layout.item_thumbnail, adapterHandler)
            binding.thumbnailRecycler.adapter = thumbnailAdapter

            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Half the screen width is padded on both sides, for example 540 px on a 1080 px
            // screen, so the strip's first and last items can scroll to the horizontal centre.
            val mid = displayMetrics.widthPixels / 2

            val thumbnailRecycler = binding.thumbnailRecycler
            thumbnailRecycler.setPadding(mid, 0, mid, 0)

            thumbnailRecycler.addOnScrollListener(
                VideoScrollListener(
                    this,
                    binding
                )
            )

            // The thread gets the Uri and the duration read above, and is started last, once the
            // adapter and scroll listener are attached.
            thumbnailMakerThread = ThumbnailMakerThread(this, videoFileNameUri, videoDuration, ScreenActionHandler(this, 3), DispatchAction(binding, this, 5))
            thumbnailMakerThread.start()
        }

    }

}
