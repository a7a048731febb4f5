/*
 * Handles the AR scanner's on-screen controls, with the `option` value passed at construction
 * choosing what a click does. Depending on that value, a click opens the capture preview, shows
 * the help dialog, hides the toast bar, switches to photo mode, resets to the preview, returns to
 * the top screen, or cycles the shot timer. The same object also listens for Glide loading a GIF.
 * When the GIF is ready it plays once, and a background `DispatchTask` is started with it.
 */
package app.selvatia

import android.content.Intent
import android.view.View
import app.ar.tools.DispatchTask
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.ralnelio.ArHelpDialogFragment
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArCapturePreviewActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity.TimerOption
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import provider.PreferenceStoreProvider

class ArControlClickListener(
    private val activity: ArScannerActivity,
    private val option: Int,
) : View.OnClickListener, RequestListener<GifDrawable> {
    override fun onClick(view: View) {
        when (option) {
            0 -> {
                // The preview opens only after a capture mode has been recorded; while
                // `captureMode` is null the click does nothing.
                val captureMode = activity.captureMode
                if (captureMode != null) {
                    val previewFileUri = activity.capturedFile.toString()
                    val uid = activity.intent.getStringExtra("arDataUid")

                    val intent = Intent(activity, ArCapturePreviewActivity::class.java)
                    intent.putExtra("previewType", captureMode)
                    intent.putExtra("previewFileUri", previewFileUri)
                    intent.putExtra("jalneTecDataUid", uid)
                    activity.startActivity(intent)
                }
            }
            1 -> {
                val dialog = ArHelpDialogFragment()
                dialog.show(activity.getSupportFragmentManager(), "ar_help_dialog")
            }
            2 -> {
                val bar = activity.binding.layJalneTecToast
                bar.visibility = View.GONE
            }
            3 -> {
                // The flag is cleared before `updateShutterState` runs.
                activity.isVideoMode = false
                activity.updateShutterState()

                val binding = activity.binding
                binding.layPhotoMode.visibility = View.VISIBLE
                binding.layVideoMode.visibility = View.GONE

                ArScannerActivity.setDrawable(binding.imgCaptureMode, activity, R.drawable.ic_landscape_white_24dp)
                // The capture-mode icon is rewired to `ArScannerClickListener` option 0, so its
                // next tap goes there rather than back to this listener.
                val listener = ArScannerClickListener(binding, activity, 0)
                binding.imgCaptureMode.setOnClickListener(listener)
            }
            4 -> {
                activity.resetToPreview()
            }
            5 -> {
                val intent = Intent(activity, TopScreenActivity::class.java)
                // `setFlags` replaces any existing flags, and the two `addFlags` calls then add to
                // that set.
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // This extra is the four-character string "null", not a missing or null extra.
                intent.putExtra("pushRedirectUrl", "null")

                activity.startActivity(intent)
            }
            else -> {
                val opt = activity.currentTimerOption
                val state = opt.ordinal
                // Cycle to the next of the three timer options.
                val newState = if (state != 0) {
                    // Worked example: ordinal 0 becomes `values()[1]`, ordinal 1 becomes
                    // `values()[2]`, and any other ordinal (such as 2) wraps to `values()[0]`.
                    if (state != 1) {
                        TimerOption.values()[0]
                    } else {
                        TimerOption.values()[2]
                    }
                } else {
                    TimerOption.values()[1]
                }

                activity.currentTimerOption = newState

                val prefStore = PreferenceStoreProvider.getPreferenceStore()
                val currentOpt = activity.currentTimerOption
                // The choice is stored as an ordinal, so reordering the `TimerOption` entries
                // changes what an already saved value means.
                prefStore.preferences.edit()
                    .putInt("arCameraTimer", currentOpt.ordinal)
                    .apply()

                // The icon is refreshed only after both the field and the preference hold the new
                // option.
                activity.updateTimerIcon()
            }
        }
    }

    /**
     * Option 2 as the listener of the timer's countdown GIF: once it plays, it runs once and
     * DispatchTask 10 takes the shot when it ends; if it can't load, the shot is taken at once.
     */
    override fun onResourceReady(
        resource: GifDrawable,
        model: Any,
        target: Target<GifDrawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // A loop count of 1 makes the GIF play through a single time instead of repeating.
        resource.setLoopCount(1)
        Thread(DispatchTask(activity, resource, 10)).start()
        // Returning false lets Glide go on and deliver the drawable to its target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
        activity.showDisplayContent()
        // Returning false leaves Glide's normal failure handling for the target in place.
        return false
    }
}
