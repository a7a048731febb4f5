package app.selvatia

import android.content.Intent
import android.view.View
import app.ralnelio.ArHelpDialogFragment
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArCapturePreviewActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import provider.PreferenceStoreProvider

class ArControlClickListener(
    private val activity: ArScannerActivity,
    private val option: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (option) {
            0 -> {
                val captureMode = activity.captureMode
                // Nothing opens until a capture mode is set. The preview screen gets the mode, the
                // captured file as a string and the scan uid this activity was started with.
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
                activity.isVideoMode = false
                activity.updateShutterState()

                val binding = activity.binding
                binding.layPhotoMode.visibility = View.VISIBLE
                binding.layVideoMode.visibility = View.GONE

                // Returning to photo mode rebinds the capture-mode icon to a CardImageListener
                // with option 0.
                ArScannerActivity.setDrawable(binding.imgCaptureMode, activity, R.drawable.ic_landscape_white_24dp)
                val listener = CardImageListener(binding, activity, 0)
                binding.imgCaptureMode.setOnClickListener(listener)
            }
            4 -> {
                activity.resetToPreview()
            }
            5 -> {
                val intent = Intent(activity, TopScreenActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // pushRedirectUrl carries the literal text "null", not an absent extra.
                intent.putExtra("pushRedirectUrl", "null")

                activity.startActivity(intent)
            }
            else -> {
                val opt = activity.currentTimerOption
                val state = opt.ordinal
                // Cycle to the next of the three timer options.
                val newState = if (state != 0) {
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
                // The ordinal is what gets stored under arCameraTimer, so reordering TimerOption
                // changes the meaning of saved values.
                prefStore.preferences.edit()
                    .putInt("arCameraTimer", currentOpt.ordinal)
                    .apply()

                activity.updateTimerIcon()
            }
        }
    }
}
