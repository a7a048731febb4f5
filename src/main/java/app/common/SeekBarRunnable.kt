package app.common

import android.widget.SeekBar
import app.camera.CameraCompatHolder
import app.editor.ControlClickListener
import app.editor.UiStateUpdater
import app.tools.SeekBarFragment
import com.elsadex.instaxsquarelink.R
import jp.co.elsadex.fontgenic.FontgenicActivity
import jp.co.elsadex.fontgenic.wideIntegration.components.UCropImageView

/**
 * A UI step posted by the stamp screens; [kind] picks it and the type [target] must have:
 * 2 FontgenicActivity enters stamp editing, 3 (ControlClickListener) captures the frame the stamp
 * is drawn on, 4 (SeekBarFragment) shows the editor's denoise level, 9 (the UCropImageView's
 * transform listener) puts back the crop transform of an earlier pass and shows the crop view.
 */
class SeekBarRunnable(private val target: Any?, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> UiStateUpdater(target as FontgenicActivity, 2, 1).run()
            3 -> {
                val activity = (target as ControlClickListener).activity
                // Stage 2 makes the next frame the one the stamp is drawn on before the screen closes.
                activity.stage = 2
                activity.cameraPreviewFragment.takePicture()
            }
            4 -> {
                val fragment = target as SeekBarFragment
                val seekBar = fragment.view?.findViewById<SeekBar>(R.id.seekBar) ?: return
                seekBar.progress = fragment.settings?.progress ?: 0
            }
            // 7: the AR capture preview's video plays in a loop: at its end it starts again; checked
            // every 200 ms on the screen's handler.
            7 -> {
                val activity = target as com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArCapturePreviewActivity
                if (activity.player.playbackState == com.google.android.exoplayer2.Player.STATE_ENDED) {
                    activity.player.seekTo(0)
                    activity.player.playWhenReady = true
                }
                activity.handler?.postDelayed(this, 200L)
            }
            9 -> {
                val view = (target as CameraCompatHolder).target as UCropImageView
                val imageView = view.cropView?.cropImageView
                val matrix = view.transformMatrix
                if (imageView != null && matrix != null) {
                    imageView.imageMatrix = matrix
                }
                view.cropView?.alpha = 1f
            }
        }
    }
}
