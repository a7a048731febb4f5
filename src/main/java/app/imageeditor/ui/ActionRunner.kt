/*
 * Maps an integer kind to one bottom-menu action and runs it when invoked as a () -> Unit. Most
 * kinds only switch the owner BottomMenuFragment to an EditorMode. The others reach the host
 * through owner.callback, which is cast to ImageEditorActivity, so a null callback makes the
 * action do nothing. Kind 2 renders the print card to a temporary image file and opens the AR edit
 * screen with it.
 */
package app.imageeditor.ui

import android.content.Intent
import android.net.Uri
import app.jalnetec.state.DialogUtils
import app.jalnetec.util.WeldevikUtils
import app.settings.AppHelper
import app.simpleprint.SimplePrintFragment
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import java.util.UUID

// kind selects which bottom menu action runs
class ActionRunner(private val owner: BottomMenuFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val layoutSelect = EditorMode.LAYOUT_SELECT_MODE
        val editCorrection = EditorMode.EDIT_CORRECTION_MODE
        // Kinds 0, 5 and 8 run the same layout-select switch. Kinds 1 and 7 and any unlisted kind
        // run the same printable check, so a kind such as 42 falls to the else branch.
        when (kind) {
            0 -> {
                owner.setEditMode(layoutSelect)
            }
            1 -> {
                // The switch to correction mode happens only when confirmPrintable returns true;
                // on false the mode stays as it was.
                owner.callback?.let { host ->
                    if ((host as ImageEditorActivity).confirmPrintable()) {
                        owner.setEditMode(editCorrection)
                    }
                }
            }
            2 -> {
                val menu = owner
                menu.callback?.let { host ->
                    val hostActivity = host as ImageEditorActivity
                    val extraBool = hostActivity.intent.getBooleanExtra("isFromImageHistory", false)
                    var uri: Uri? = null
                    // uri stays null when the print fragment is not a SimplePrintFragment, and
                    // also when drawToBitmap2 returns null.
                    val printSimple = hostActivity.printFragment as? SimplePrintFragment
                    if (printSimple != null) {
                        val frameView = printSimple.cardImageView
                        val drawResult = WeldevikUtils.drawToBitmap2(frameView)
                        if (drawResult != null) {
                            // Each save passes a fresh random UUID as the file name inside the
                            // ar_card_temp_images temp directory.
                            uri = DialogUtils.saveBitmapToFile(drawResult, DialogUtils.getTempDir(
                                hostActivity,
                                "ar_card_temp_images"
                            ), UUID.randomUUID().toString())
                        }
                    }
                    // Images opened from history reuse their stored AR model. Nothing opens when
                    // that model or the card uri is null.
                    if (extraBool) {
                        val model = hostActivity.ralneLioDataModel
                        if (model != null && uri != null) {
                            ArEditScreenActivity.currentEditType = model.arType
                            AppHelper.openArEditScreen(
                                hostActivity,
                                uri.toString(),
                                model,
                                hostActivity.intent.getBooleanExtra("isExtractedFromVideo", false),
                            )
                        }
                    } else {
                        // A new edit opens ArEditScreenActivity directly with the card uri as a
                        // string extra; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance
                        // of that activity forward instead of starting another.
                        val intent = Intent(hostActivity, ArEditScreenActivity::class.java).apply {
                            putExtra("cardBitmap", uri.toString())
                            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        }
                        hostActivity.startActivity(intent)
                    }
                }
            }
            3 -> {
                owner.setEditMode(EditorMode.EDIT_SCALE_ROT_MODE)
            }
            4 -> {
                val menu = owner
                // Kind 4 sets editMode directly and refreshes the icons and panel itself instead
                // of calling setEditMode, then asks the host to add a speech bubble.
                menu.editMode = EditorMode.TEXT_INPUT_MODE
                menu.resetPanelIcons()
                menu.updatePanel()
                owner.callback?.let { host ->
                    (host as ImageEditorActivity).addSpeechBubble()
                }
            }
            5 -> {
                owner.setEditMode(layoutSelect)
            }
            6 -> {
                // Kind 6 changes no mode; it only asks the host to show its confirm dialog.
                owner.callback?.let { host ->
                    (host as ImageEditorActivity).showConfirmDialog()
                }
            }
            7 -> {
                owner.callback?.let { host ->
                    if ((host as ImageEditorActivity).confirmPrintable()) {
                        owner.setEditMode(editCorrection)
                    }
                }
            }
            8 -> {
                owner.setEditMode(layoutSelect)
            }
            else -> {
                owner.callback?.let { host ->
                    if ((host as ImageEditorActivity).confirmPrintable()) {
                        owner.setEditMode(editCorrection)
                    }
                }
            }
        }
    }
}
