package app.imageeditor.ui

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import kotlinx.coroutines.CoroutineScope

/** After a print: the photos are analysed on the device and logged (PrintPhotoAnalytics). */
class PrintLogCoroutine(
    val activity: ImageEditorActivity,
    val previous: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PrintPhotoAnalytics(activity).logPrintPhotos()
    }
}
