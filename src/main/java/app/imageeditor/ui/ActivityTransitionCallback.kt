/*
 * Runs when a print history record arrives. For AR prints it starts an upload of AR data for the
 * record's image uid, passing an EditorStateCallback built from the stored code and flag. For any
 * other status it clears the activity's print dialog, printing flag and printed image data.
 */
package app.imageeditor.ui

import app.jalnetec.display.RalneLioStatus
import app.db.entity.PrintHistoryModel
import app.settings.AppHelper
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class ActivityTransitionCallback(
    private val printStatus: RalneLioStatus,
    private val activity: ImageEditorActivity,
    private val uploadFlag: Boolean,
    private val callbackCode: Int,
    private val callbackFlag: Boolean
) :
    Function1<PrintHistoryModel, Unit> {
    override fun invoke(printHistoryModel: PrintHistoryModel) {
        // Only AR_PRINT takes the upload path. Every other status goes to the reset branch.
        if (printStatus == RalneLioStatus.AR_PRINT) {
            AppHelper.uploadArDataIfConnected(
                printHistoryModel.imageHistoryEntity.uid,
                EditorStateCallback(callbackCode, callbackFlag, activity),
                activity,
                uploadFlag,
                false
            )
        } else {
            // Non-AR prints have nothing to upload here, so the print state is cleared at once.
            activity.printProgressDialog = null
            activity.isPrinting = false
            activity.printedImageData = null
        }

    }
}
