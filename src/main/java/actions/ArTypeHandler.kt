package actions

import app.imaging.CameraImageHelper
import app.jalnetec.display.PrintContentType
import app.jalnetec.display.PrintMode
import app.preview.PrintTypeInfo
import ar.ArSettings
import ar.ArStyle
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import imagepicker.ui.DialogStyle
import imagepicker.ui.ImagePickerConfiguration

/**
 * Kind 6: the top screen's AR type chooser. The chosen entry (0 bubble, 1 doodle, 2 text,
 * 3 background filter, 4 3D model) is the AR print's type: the photo picker opens with [settings]
 * for an AR print of it, and the AR editor then edits that type.
 */
class ArTypeHandler(private val activity: TopScreenActivity, private val settings: ArSettings, private val kind: Int) : (Int) -> Unit {
    override fun invoke(which: Int) {
        val type = listOf(
            PrintContentType.BUBBLE, PrintContentType.DOODLE, PrintContentType.TEXT,
            PrintContentType.BACKGROUND_FILTER, PrintContentType.MODEL_3D
        )[which]
        val config = ImagePickerConfiguration().apply {
            mediaType = settings.type
            theme = if (settings.style == ArStyle.BASIC2) DialogStyle.BASIC2 else DialogStyle.BASIC1
            isFlagEnabled = settings.enabled
            title = settings.label
        }
        CameraImageHelper.startImageSelection(activity, config, PrintTypeInfo(PrintMode.AR_PRINT, "ralneLio"), type)
    }
}
