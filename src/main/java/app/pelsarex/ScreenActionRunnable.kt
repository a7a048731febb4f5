/*
 * Performs one screen action on WideFontgenicActivity as a Runnable, picked by the mode number.
 * Mode 1 creates a stamp from the configured font image path. Mode 3 draws the stamp onto a copy
 * of the still image and hands a cropped result to the image editor. Modes 0 and 2 set the capture
 * mode to 2 and pass the stamp edit view to a_2.u, and any other mode only sets the capture mode.
 */
package app.pelsarex

import android.view.View
import app.midenia.ImageEditorLauncher
import com.google.android.gms.analytics.HitBuilders
import jp.co.elsadex.fontgenic.R
import jp.co.elsadex.fontgenic.views.StampEditView
import jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity

class ScreenActionRunnable(private val activity: WideFontgenicActivity, private val mode: Int) :
    Runnable {
    override fun run() {
        when (mode){
            1 -> {
                // The !! throws a NullPointerException if no font image path is configured.
                val imagePath = activity.appConfig.fontgenicFontImage!!
                WideFontgenicActivity.createStampFromPath(activity,imagePath)
            }
            3 -> {
                // The still bitmap is copied as mutable, so the stamp is drawn on the copy and the
                // activity's stored image is left untouched.
                val sb = activity.stillImageBitmap.copy(activity.stillImageBitmap.config, true)
                val stampModel = activity.stampEditModel
                val stampedBitmap = if (stampModel != null) {
                    stampModel.drawStamp(sb)
                    sb
                } else {
                    null
                }
                // Bitmap height divided by the stamp model's bounds height, used to scale the
                // wide-area crop; for example, a 2000 px image with 500 px bounds gives 4.0.
                // Without a model the ratio is 1.0, but no stamped bitmap exists on that path.
                val imageRatio: Float =
                    if (stampModel != null) sb.getHeight()
                        .toFloat() / stampModel.bounds.height()
                        .toFloat() else 1.0f


                if (stampedBitmap != null) {
                    // The editor is opened only when the activity has a result callback set.
                    activity.resultCallback?.let {
                        val croppedBitmap = activity.cropWideArea(stampedBitmap, imageRatio)
                        ImageEditorLauncher.openEditorWithBitmap(
                            croppedBitmap, activity,
                            activity.fontCreationUserFlowModel
                        )
                    }
                    // The copy is recycled after cropWideArea has run, whether or not the editor
                    // was opened.
                    sb.recycle()
                    HitBuilders.EventBuilder()
                        .setCategory("FONTGENIC")
                        .setAction("user_behavior")
                        .setLabel("launch_final_preview")
                        .build()
                }
            }
            0 -> {
                activity.setCaptureMode(2)
                    val stampView = activity.findViewById<View>(R.id.stampEditview) as StampEditView
                    android.support.v4.media.a_2.u(stampView)
            }
            2 -> {
                activity.setCaptureMode(2)
                val stampView = activity.findViewById<View>(R.id.stampEditview) as StampEditView
                android.support.v4.media.a_2.u(stampView)
            }
            else -> {
                activity.setCaptureMode(2)
            }
        }
    }

}
