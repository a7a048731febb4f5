/*
 * Previews a captured image or video. onCreate checks that all required views exist, binds five of
 * them, and attaches click listeners to the primary and secondary views. Each onResume reads the
 * preview type and file path from the intent. It then shows either the image view, loaded by
 * Glide, or the player view, which gets a fresh ExoPlayer. previewType, player and handler are
 * shared between onResume and onStop. onStop uses them to stop and release the player only when
 * the preview is a video.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec

import app.selvatia.ArPreviewClickListener
import app.selvatia.ShootMode as CapturePreviewType
import app.common.SeekBarRunnable
import layouts.PreviewBinding
import views.ViewFinder
import com.elsadex.instaxsquarelink.R
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerView
import app.print.BaseScreenActivity

class ArCapturePreviewActivity : BaseScreenActivity() {

    lateinit var binding: PreviewBinding
    /**
     * Stays IMAGE until the first onResume reads the extra. onStop checks this value to decide
     * whether there is a player to release.
     */
    var previewType: CapturePreviewType = CapturePreviewType.IMAGE
    lateinit var player: ExoPlayer
    var handler: Handler? = null
    val shootMode: CapturePreviewType get() = previewType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = layoutInflater
        val contentView = inflater.inflate(R.layout.capture_preview, null, false)
        // Id of the view checked last, reported if it is missing
        var missingId = R.id.previewPrimary
        // Seven views are checked in nesting order. The first null result jumps to the throw, and
        // missingId names the view that failed.
        val previewPrimary: ImageView? = ViewFinder.findChildView(missingId, contentView)
        if (previewPrimary != null) {
            missingId = 2131361977
            val innerLayout: ConstraintLayout? = ViewFinder.findChildView(missingId, contentView)
            if (innerLayout != null) {
                missingId = R.id.previewSecondary
                val previewSecondary: LinearLayout? = ViewFinder.findChildView(missingId, contentView)
                if (previewSecondary != null) {
                    missingId = 2131362444
                    val iconView: ImageView? = ViewFinder.findChildView(missingId, contentView)
                    if (iconView != null) {
                        missingId = R.id.previewImage
                        val previewImage: ImageView? = ViewFinder.findChildView(missingId, contentView)
                        if (previewImage != null) {
                            missingId = R.id.videoView
                            val videoView: PlayerView? = ViewFinder.findChildView(missingId, contentView)
                            if (videoView != null) {
                                missingId = 2131362987
                                val titleView: TextView? = ViewFinder.findChildView(missingId, contentView)
                                if (titleView != null) {
                                    val rootLayout = contentView as ConstraintLayout
                                    // The inner layout, the icon and the title view are only
                                    // checked for presence. The binding keeps the root, the two
                                    // preview containers, the image view and the player view.
                                    binding = PreviewBinding(
                                        rootLayout,
                                        previewPrimary,
                                        previewSecondary,
                                        previewImage,
                                        videoView
                                    )
                                    setContentView(rootLayout)
                                    // Both containers get the same listener type, and the two
                                    // differ only in the index passed, 0 or 1.
                                    binding.primary.setOnClickListener(
                                        ArPreviewClickListener(
                                            this,
                                            0
                                        )
                                    );
                                    binding.secondary.setOnClickListener(
                                        ArPreviewClickListener(
                                            this,
                                            1
                                        )
                                    );
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + contentView.resources.getResourceName(missingId)
        )
    }

    override fun onResume() {
        super.onResume()
        // The type is read again on every resume. If the extra is absent, casting null to the
        // non-null type throws.
        previewType = intent.getSerializableExtra("previewType") as CapturePreviewType
        val previewPath: String? = intent.getStringExtra("previewFileUri")
        // For an image, the player view is hidden and Glide loads the path string into the image
        // view. Any type other than IMAGE or VIDEO leaves the visibility untouched.
        if (previewType == CapturePreviewType.IMAGE) {
            binding.tertiary.visibility = View.VISIBLE
            binding.holder.visibility = View.GONE
            Glide.with(this)
                .load(previewPath)
                .into(binding.tertiary)
        } else if (previewType == CapturePreviewType.VIDEO) {
            binding.tertiary.visibility = View.GONE
            binding.holder.visibility = View.VISIBLE
            // A new player is built on each resume. Any earlier player is released first, and
            // onStop releases the current one.
            if (::player.isInitialized) {
                player.release()
                handler?.removeCallbacksAndMessages(null)
            }
            val exoPlayer = ExoPlayer.Builder(this).build()
            binding.holder.player = exoPlayer
            val mediaItem = MediaItem.fromUri(Uri.parse(previewPath))
            exoPlayer.setMediaItem(mediaItem)
            player = exoPlayer
            exoPlayer.prepare()
            player.prepare()
            player.playWhenReady = true
            if (::player.isInitialized) {
                // A new Handler on the main looper replaces the old one on each video resume.
                // Pending callbacks of the old one are cleared in the release step above.
                handler = Handler(mainLooper)
                val runnable = SeekBarRunnable(this, 7)
                runnable.run()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Images hold no player, so teardown happens only for video. Because previewType keeps its
        // last value, it matches the mode that onResume set up.
        if (previewType == CapturePreviewType.VIDEO) {
            if (::player.isInitialized) {
                player.stop()
                player.release()
                handler?.removeCallbacksAndMessages(null)
            }
        }
    }
}
