/*
 * Runs one of three actions chosen by kind, using four untyped arguments whose types depend on
 * that kind. Kind 0 updates a speech bubble's text after closing a dialog, kind 1 opens the image
 * and video picker for AR scanning, and any other kind finishes or continues an upload. Each
 * argument is cast where it is used, so a caller must supply the types its kind expects.
 */
package app.imageeditor.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.jalnetec.display.PrintContentType
import app.jalnetec.display.PrintMode
import decoration.DecorationType as ModelSelection
import app.core.UploadStream
import app.crop.DispatchAction
import app.preview.PrintTypeInfo
import app.textedit.layout.BubblePositionAdjuster
import bratalix.network.UploadCallback
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.api.requestmodel.UpdateBrataLixRequestModel
import com.elsadex.instaxsquarelink.api.responsemodel.BrataLixUrlsDataModel
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import imagepicker.ui.ImagePickerConfiguration
import java.io.Serializable

/**
 * The meaning of first to fourth changes with kind; for example first is a Dialog for kind 0 but
 * an UploadStream for the upload branch.
 */
class MultiActionTask(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                run {
                    (first as Dialog).dismiss()
                    val ib = (second as ImageEditorActivity).speechBubbleEditor
                    val frameLayout = third as View
                    val text = fourth as String
                    val cl = frameLayout.findViewById<ConstraintLayout>(R.id.new_line)
                    // The bubble's position is read before its text changes, so the adjuster can
                    // restore it after the new text changes the measured size.
                    val x = cl.x
                    val y = cl.y
                    val textView = frameLayout.findViewById<TextView>(R.id.label)
                    textView?.also { tv ->
                        ib.viewList.also { list ->
                            if (list.contains(frameLayout)) {
                                // The text is only set when the bubble belongs to the editor's
                                // viewList; the element is then written back at its own index.
                                tv.text = text
                                list.indexOf(frameLayout).also { index ->
                                    if (index > -1) {
                                        list[index] = frameLayout
                                    }
                                }
                            }
                        }
                    }

                    // Repositions the bubble once the layout has been measured again
                    android.support.v4.media.a_2.i(cl, BubblePositionAdjuster(cl, x, y, frameLayout))
                }
            }
            1 -> {
                // The picker is opened in AR scan mode, and the selected model's id is sent along.
                val pti = PrintTypeInfo(PrintMode.AR_SCAN)
                val modelSelected = (fourth as ModelSelection).modelId
                (first as TopScreenActivity).also {
                    Intent(it, ImageAndVideoSelectionActivity::class.java).apply {
                        val b = Bundle()
                        // The picker configuration travels in a Bundle added with putExtras, while
                        // the other values are plain extras.
                        b.putSerializable("configuration", second as ImagePickerConfiguration)
                        putExtras(b)
                        putExtra("paramPrintTypeInfo", pti)
                        // The cast to Serializable? selects the Serializable overload of putExtra,
                        // which a bare null could not do.
                        putExtra("paramArEditTypeSelected", null as Serializable?)
                        putExtra("displayType", third as PrintContentType)
                        putExtra("threeDimenModelSelected", modelSelected)
                    }.also { intent -> it.startActivity(intent) }
                }
            }

            else -> {
                (first as UploadStream).updateUploadSuccessFlag(true, true)
                // The upload is marked successful before checking whether the AR image still needs
                // to go up.
                val updateBrataLixRequestModel = second as UpdateBrataLixRequestModel
                val flag = updateBrataLixRequestModel.isARTypeImageUploaded
                val mCallback = third as DispatchAction
                // The AR image is uploaded only if it was not uploaded yet and the stream is still
                // open; otherwise the dispatch callback runs directly.
                if (!flag && !(first as UploadStream).closed) {
                    (first as UploadStream).requestBatch(50)
                    val filePathImageAr = updateBrataLixRequestModel.arTypeImageSavedPath
                    val imageData = fourth as BrataLixUrlsDataModel
                    val thumbnailImageURL = imageData.arTypeImageUploadUrl
                    // The upload callback wraps mCallback, so it runs once the AR image upload
                    // reports back.
                    UploadStream.launchUpload(50, 8, (first as UploadStream), UploadCallback(mCallback, 1), thumbnailImageURL, filePathImageAr)
                } else {
                    mCallback.invoke()
                }
            }
        }
        return Unit
    }
}
