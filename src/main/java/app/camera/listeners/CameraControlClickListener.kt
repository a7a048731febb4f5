/*
 * Handles clicks on the camera screen's controls, chosen by actionId: lens switch, flash cycle,
 * timer cycle, date stamp toggle and, for any other id, the shutter. Each control flips or reads
 * state on the CameraActivity, persists it through PreferenceStore's shared preferences, then has
 * the activity refresh an icon, rebind the camera or update the date display. The shutter path
 * logs analytics first, then applies the activity's click throttle, and either captures at once or
 * starts a countdown GIF.
 */
package app.camera.listeners

import analytics.AnalyticsEvent
import analytics.WeldevikAnalytics
import logging.AnalyticsLogger
import analytics.tracking.AnalyticsTracker
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import app.ar.tools.StateMapper
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.weldevikCamera.CameraActivity
import kotlin.NoWhenBranchMatchedException

class CameraControlClickListener(
    private val activity: CameraActivity,
    private val actionId: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (actionId) {
            ACTION_SWITCH_CAMERA -> {
                try {
                    // A RuntimeException from the flip, the preference write or the icon update
                    // ends the click here, before lensFacing changes or the camera is rebound.
                    activity.frontCamera = !activity.frontCamera

                    PreferenceStore.instance.preferences.edit()
                        .putBoolean("cameraInOut", activity.frontCamera).apply()

                    activity.binding.cameraActionInout.setImageResource(R.drawable.ic_reverse)
                } catch (e: RuntimeException) {
                    return
                }

                // lensFacing is derived from the flipped flag, so bindCamera below rebinds with
                // the newly chosen lens.
                activity.lensFacing = if (activity.frontCamera) {
                    CameraSelector.LENS_FACING_FRONT
                } else {
                    CameraSelector.LENS_FACING_BACK
                }

                activity.bindCamera()
            }

            ACTION_FLASH -> {
                val cameraFlash = PreferenceStore.instance.cameraFlash

                // Flash cycles AUTO to ON to OFF to AUTO; any stored value other than AUTO or ON,
                // OFF included, goes to AUTO, and the icon shown is that of the new mode.
                val nextFlashMode = when (cameraFlash) {
                    ImageCapture.FLASH_MODE_AUTO -> {
                        activity.binding.cameraFlash.setImageResource(R.drawable.camera_flash_on)

                        ImageCapture.FLASH_MODE_ON
                    }

                    ImageCapture.FLASH_MODE_ON -> {
                        activity.binding.cameraFlash
                            .setImageResource(R.drawable.camera_flash_off)

                        ImageCapture.FLASH_MODE_OFF
                    }

                    else -> {
                        activity.binding.cameraFlash
                            .setImageResource(R.drawable.camera_flash_auto)

                        ImageCapture.FLASH_MODE_AUTO
                    }
                }

                PreferenceStore.instance.preferences.edit()
                    .putInt("cameraFlash", nextFlashMode).apply()
            }

            ACTION_TIMER -> {
                // timer modes: 1 = off, 2 = 2 seconds, 3 = 10 seconds
                val timerMode =
                    when (StateMapper.ordinalOf(activity.timerMode)) {
                        // The ordinal of the current mode picks the next one: 0 gives 2, 1 gives
                        // 3, 2 gives 1, and any other ordinal throws NoWhenBranchMatchedException,
                        // so nothing is saved.
                        0 -> {
                            2
                        }

                        1 -> {
                            3
                        }

                        2 -> {
                            1
                        }

                        else -> {
                            throw NoWhenBranchMatchedException()
                        }
                    }

                activity.timerMode = timerMode

                // The preference keeps the ordinal of the new mode, not the mode number itself.
                PreferenceStore.instance.preferences.edit()
                    .putInt("cameraTimer", StateMapper.ordinalOf(activity.timerMode)).apply()

                activity.updateTimerIcon()
            }

            ACTION_DATE -> {
                val dateOn = !PreferenceStore.instance.isCameraDateOn

                PreferenceStore.instance.preferences.edit()
                    .putBoolean("cameraDateOn", dateOn).apply()

                activity.updateDateDisplay()
            }

            else -> {
                val flashMode = PreferenceStore.instance.cameraFlash

                val flash = when (flashMode) {
                    ImageCapture.FLASH_MODE_AUTO -> {
                        "auto"
                    }

                    ImageCapture.FLASH_MODE_ON -> {
                        "on"
                    }

                    else -> {
                        "off"
                    }
                }

                val analytics = WeldevikAnalytics.instance

                val cameraType = if (activity.frontCamera) {
                    "front"
                } else {
                    "rear"
                }

                // Timer labels come from the same ordinal: 0 is "off", 1 is "2sec", 2 is "10sec";
                // any other ordinal throws before anything is logged or captured.
                val timer =
                    when (StateMapper.ordinalOf(activity.timerMode)) {
                        0 -> {
                            "off"
                        }

                        1 -> {
                            "2sec"
                        }

                        2 -> {
                            "10sec"
                        }

                        else -> {
                            throw NoWhenBranchMatchedException()
                        }
                    }

                val date = if (PreferenceStore.instance.isCameraDateOn) {
                    "on"
                } else {
                    "off"
                }

                val event = AnalyticsEvent.WELDEVIK_CAMERA_SHOOT

                // The bundle event is sent only when analytics is enabled, while the tracker event
                // below is sent on every shutter click.
                if (analytics.enabled) {
                    val bundle = com.google.android.gms.internal.mlkit_vision_text_common.a_2.f(
                        "flash_setting", flash,
                        "camera_type", cameraType
                    )
                    bundle.putString("timer_setting", timer)
                    bundle.putString("date_print", date)
                    bundle.putString("shoot_trigger", "app")

                    AnalyticsLogger.instance.logEvent(event, bundle)
                }

                val params = com.google.android.gms.internal.mlkit_vision_text_common.a_2.l(
                    "flash_setting", flash,
                    "camera_type", cameraType
                )
                params.put(timer, "timer_setting")
                params.put(date, "date_print")
                params.put("app", "shoot_trigger")

                AnalyticsTracker.instance.logEvent(event, params)

                // The throttle is checked after logging, so a click rejected here still produces
                // both shoot events.
                if (!activity.isClickAllowed(1000)) {
                    return
                }

                // With timerMode 1 the shot is taken at once, gated by ready: clearing it and
                // disabling the preview makes later clicks return above until ready is set true
                // again.
                if (activity.timerMode == 1) {
                    if (!activity.ready) {
                        return
                    }

                    activity.ready = false

                    activity.previewView!!.isEnabled = false

                    activity.takePhoto()
                } else {
                    // Any other timerMode starts a countdown: the activity is told the timer runs,
                    // onConnectionChanged(false) is called, and the counter GIF view is shown.
                    activity.timerRunning = true
                    activity.onConnectionChanged(false)

                    activity.visibleAreaWidgets
                        .findViewById<ImageView>(R.id.inst_camera_visible_widget_counter_gif)
                        .visibility = View.VISIBLE

                    // Mode 3 loads counter10 and every other value counter2; memory and disk
                    // caching are off, so the GIF is loaded from the resource each time, and
                    // CounterGifListener is attached to the request.
                    val request = com.bumptech.glide.Glide.with(activity)
                        .asGif()
                        .apply(com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .load(
                            if (activity.timerMode == 3) {
                                R.drawable.counter10
                            } else {
                                R.drawable.counter2
                            }
                        )
                        .listener(CounterGifListener(activity, 0))

                    request.into(
                        activity.visibleAreaWidgets
                            .findViewById<ImageView>(R.id.inst_camera_visible_widget_counter_gif)
                    )
                }
            }
        }
    }

    /**
     * Ids 0 to 3 select a control; any other actionId is treated as the shutter button.
     */
    companion object {

        private const val ACTION_SWITCH_CAMERA = 0
        private const val ACTION_FLASH = 1
        private const val ACTION_TIMER = 2
        private const val ACTION_DATE = 3
    }
}
