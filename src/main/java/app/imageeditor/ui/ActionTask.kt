/*
 * Runs one of several unrelated UI actions, chosen by the integer kind given at construction and
 * applied to the untyped target. Each branch casts target to the type it expects, so a caller must
 * pair each kind with a matching target or invoke throws ClassCastException. Some branches lay out
 * views from measured sizes, some start activities or settings screens, and some launch coroutines
 * on the main dispatcher. Every branch returns Unit except kind 8, which returns null; kind 12
 * delegates to another ActionTask, and any kind above 12 treats target as a
 * FragmentActionCallback.
 */
package app.imageeditor.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.provider.Settings
import android.view.ViewGroup
import android.widget.TextView
import app.databinding.ArEditBinding
import app.selvatia.ArDataFinishCoroutine
import app.jalnetec.display.PrintMode
import app.core.UploadStream
import app.crop.DispatchAction
import app.dispatch.ConnectionState
import app.imaging.CameraImageHelper
import core.AppContext
import app.preview.PrintTypeInfo
import app.midenia.BaseActivity
import app.simpleprint.FragmentActionCallback
import bratalix.network.UploadFinishCoroutine
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ARTemplateSelectionActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaGuidanceActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaSelectionActivity
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import imagepicker.ui.DialogStyle
import imagepicker.ui.ImagePickerConfiguration
import jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Neither target nor kind is checked when the task is built; a mismatched pair only fails when
 * invoke runs.
 */
class ActionTask(val target: Any, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                run {
                    // Integer division rounds down, so a 1081 px wide display gives 540.
                    val halfWidth = Resources.getSystem().displayMetrics.widthPixels / 2
                    // densityDpi divided by the baseline 160 gives pixels per dp, for example 480
                    // dpi gives 3.0.
                    val deviceDensity: Float = Resources.getSystem().displayMetrics.densityDpi / 160f
                    // The argument is the display width in dp, halved and scaled by fixed
                    // constants: 1080 px at density 3.0 gives 360 / 2 / 180 * 120.0 / 0.19438,
                    // about 617.4. The result of a_2.b is truncated to a whole number by toInt
                    // before going back to Float.
                    val toUnits = a_2.b(
                        (Resources.getSystem().displayMetrics.widthPixels / deviceDensity / 2 / 180 * 120.0 / 0.19438).toFloat(),
                        1
                    ).toInt().toFloat()
                    // The target's root must be a ViewGroup that contains both tv_height and
                    // tv_width.
                    val root = (target as ConnectionState).root as ViewGroup
                    // offsetX lies 20 percent of toUnits to the left of the screen's horizontal
                    // centre.
                    val offsetX = (halfWidth - toUnits * 0.2).toFloat()
                    // Each label's right edge is placed a_2.b(13f, 1) short of offsetX by
                    // subtracting its own measured width; measuredWidth is zero before layout, so
                    // this only gives the intended position once the labels have been measured.
                    root.findViewById<TextView>(R.id.tv_height).also { it.translationX = offsetX - (root.findViewById<TextView>(R.id.tv_height).measuredWidth + a_2.b(13f, 1).toInt()) }
                    root.findViewById<TextView>(R.id.tv_width).also { it.translationX = offsetX - (root.findViewById<TextView>(R.id.tv_width).measuredWidth + a_2.b(13f, 1).toInt()) }
                    // offsetY is toUnits * (1 - 0.98162717), about 1.84 percent of toUnits; for
                    // toUnits 600 it is about 11.0.
                    val offsetY = toUnits - 0.98162717f * toUnits
                    root.findViewById<TextView>(R.id.tv_height).also { it.translationY = offsetY }
                    root.findViewById<TextView>(R.id.tv_width).also { it.translationY = offsetY }
                }
            }
            1 -> (target as PrintProgressController).update()
            2 -> (target as DispatchAction).invoke()
            // onStatusUpdate is called with null rather than a status value.
            3 -> (target as SettingsActivity).onStatusUpdate(null)
            4 -> {
                run {
                    val activity = (target as MideNiaGuidanceActivity)
                    val configuration = BaseActivity.createFontgenicConfiguration(activity)
                    // The flag is stored before the new activity starts; apply() updates the
                    // in-memory preferences at once and writes to disk in the background.
                    AppContext.getInstance().preferences.edit().putBoolean("isFontgenicExtractionGuideShown", true).apply()
                    val intent = Intent(activity, WideFontgenicActivity::class.java).apply {
                        putExtra("callback", activity.wideFontgenicSDKCallback)
                        putExtra("configuration", configuration)
                    }
                    activity.startActivity(intent)
                    // The guidance screen finishes after launching, so back does not return to it;
                    // kind 5 sends the same extras but neither stores the flag nor finishes the
                    // caller.
                    activity.finish()
                }
            }
            5 -> {
                run {
                    val activity = (target as MideNiaSelectionActivity)
                    val configuration = BaseActivity.createFontgenicConfiguration(activity)
                    val intent = Intent(activity, WideFontgenicActivity::class.java).apply {
                        putExtra("callback", activity.wideFontgenicSDKCallback)
                        putExtra("configuration", configuration)
                    }
                    activity.startActivity(intent)
                }
            }
            6 -> {
                (target as Context as Activity).apply {
                    Intent().apply {
                        // Opens the system details page for this app's own package, built from a
                        // package URI with no fragment.
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", packageName, null)
                        data = uri
                        startActivity(this)
                    }
                }
            }
            // requestBatch(100) runs before the finish coroutine is launched; the fresh
            // CoroutineScope on the main dispatcher is not tied to any lifecycle.
            7 -> {
                (target as UploadStream).requestBatch(100)
                CoroutineScope(Dispatchers.Main).launch(block = UploadFinishCoroutine(target as UploadStream))
            }
            // The only branch that returns null instead of Unit.
            8 -> {
                (target as android.app.Activity).reportFullyDrawn()
                return null
            }
            9 -> {
                run {
                    val imagePickerConfig = ImagePickerConfiguration().apply {
                        momentsLabel = (target as ARTemplateSelectionActivity).getString(R.string.all)
                        albumsLabel = (target as ARTemplateSelectionActivity).getString(R.string.album)
                        cancelText = (target as ARTemplateSelectionActivity).getString(R.string.cancel)
                        mediaType = 3
                        theme = DialogStyle.BASIC2
                        isFlagEnabled = false
                        // One photos string serves as both the dialog title and the media label.
                        val localeText = (target as ARTemplateSelectionActivity).getString(R.string.photos)
                        title = localeText
                        mediaLabel = localeText
                    }
                    val pti = PrintTypeInfo(PrintMode.AR_PRINT, "ralneLio")
                    // When no template is selected, displayType is passed as null.
                    CameraImageHelper.startImageSelection(
                        this@ActionTask.target as ARTemplateSelectionActivity,
                        imagePickerConfig, pti, (target as ARTemplateSelectionActivity).selectedTemplate?.displayType
                    )
                }
            }

            // The overlay is centred on a point in the card: horizontally at its middle,
            // vertically at the inner cardView's offset plus 45.71 percent of its height. With the
            // card at x 100 and width 400, targetX is 300; an overlay 80 wide then gets x 260.
            10 -> {
                run {
                    // Calculate target
                    val targetX = (target as ArEditBinding).weldevikCardView.x + (target as ArEditBinding).weldevikCardView.measuredWidth / 2
                    val targetY =
                        (target as ArEditBinding).weldevikCardView.y + (target as ArEditBinding).weldevikCardView.cardView.y + 0.4571f * (target as ArEditBinding).weldevikCardView.cardView.measuredHeight

                    // apply it to view
                    (target as ArEditBinding).overlayView.x = targetX - (target as ArEditBinding).overlayView.measuredWidth / 2
                    (target as ArEditBinding).overlayView.y = targetY - (target as ArEditBinding).overlayView.measuredHeight / 2
                }
            }
            11 -> {
                run {
                    val activity: ArDataDownloaderActivity = target as ArDataDownloaderActivity
                    // The coroutine is given a null second argument and is cast to the block type
                    // launch expects.
                    @Suppress("UNCHECKED_CAST")
                    CoroutineScope(Dispatchers.Main).launch(block = ArDataFinishCoroutine(activity, null) as suspend CoroutineScope.() -> Unit)
                }
            }
            // Runs a nested ActionTask, so its kind and target decide what actually happens.
            12 -> (target as ActionTask).invoke()
            else -> (target as FragmentActionCallback).invoke()
        }
        return Unit
    }
}
