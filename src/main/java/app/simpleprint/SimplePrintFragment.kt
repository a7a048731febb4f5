package app.simpleprint

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.crop.CropPrintCallback
import app.imageeditor.ui.ImageEditorTask
import app.imageeditor.ui.PrintImageHandler
import app.imageeditor.ui.PrintCallback
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.FilterMode
import app.prefs.PreferenceStore
import app.print.BaseEditFragment
import app.print.PrintType
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.PrintedImageData
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

/**
 * The one-photo card of the editor (camera, history, AR, sketch and web prints). Arguments:
 * filePath, printType (the editor's value), weldevikCamera.
 */
class SimplePrintFragment : BaseEditFragment() {
    lateinit var cardImageView: CustomImageView
    lateinit var weldevikCardView: WeldevikCardView
    var sourceUri: Uri? = null
    var filteredUri: Uri? = null
    var isBusy: Boolean = false
    var fromWeldevikCamera: Boolean = false
    var printType: PrintType = PrintType.SIMPLE_PRINT
    var filterType: FilterMode = FilterMode.NONE

    fun weldevikCardView(): WeldevikCardView = weldevikCardView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_rounded_edit, container, false)
        weldevikCardView = view.findViewById(R.id.cardView)
        cardImageView = CustomImageView(requireContext(), null)
        weldevikCardView.addImageView(cardImageView)

        val args = arguments
        fromWeldevikCamera = args?.getBoolean("weldevikCamera") ?: false
        printType = when (args?.getInt("printType") ?: 1) {
            2 -> PrintType.AR_PRINT
            5 -> PrintType.NETWORK_PRINT
            else -> PrintType.SIMPLE_PRINT
        }
        listener?.setSwipeToPrintToView(weldevikCardView.cardView)
        listener?.let {
            val editor = it as ImageEditorActivity
            editor.initSpeechBubbleEditor(
                weldevikCardView.textContainerLayout,
                weldevikCardView.textGuidelineView,
                weldevikCardView.imageMagnifierLayout,
                weldevikCardView.contentHolder
            )
            editor.initFgIconEditor(weldevikCardView.fGIconsLayout)
            if (printType == PrintType.AR_PRINT) weldevikCardView.addQrCodeView(editor.ralneLioDataModel?.qrImagePosition)
        }
        val path = args?.getString("filePath")
        if (path != null) {
            // A bare path is a file: the card's crop view loads file, content and web Uris only.
            sourceUri = Uri.parse(path).let { if (it.scheme == null) Uri.fromFile(java.io.File(path)) else it }
            reloadImage()
        }
        view.findViewById<View>(R.id.reloadButton)?.setOnClickListener(EditorClickListener(this, false, EditorClickListener.CopyClick))
        return view
    }

    /** Puts the source image on the card again, without the crop and adjustments made so far. */
    fun reloadImage() {
        val uri = sourceUri ?: return
        isBusy = true
        CardImageLoader(this, uri, CardImageLoader.CardSetKcrop).run()
    }

    /** The card is ready for edits again; restart also clears the rotation and zoom. */
    fun resetAdjustmentUI(restart: Boolean) {
        isBusy = false
        cardImageView.setImageTouchBlocked(false)
        if (restart) {
            cardImageView.rotateTo(50, true)
            cardImageView.zoomTo(0)
        }
        (listener as ImageEditorActivity?)?.resetImageAdjustments()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 1001 || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        val picked = data?.getStringExtra("image_url")
        if (picked.isNullOrEmpty()) return
        sourceUri = Uri.parse(picked)
        filteredUri = null
        cardImageView.reset()
        reloadImage()
    }

    override fun setupEditor(params: PrintCallback) {
    }

    /**
     * Crops the card as shown, draws its texts, icons and QR code on it and hands the print
     * paths on. In rich print mode the 3D table is applied to the print image.
     */
    override fun renderPreview(
        brightnessChanged: Boolean,
        contrastChanged: Boolean,
        saturationChanged: Boolean,
        imagePath: String?,
        resultCallback: PrintImageHandler
    ) {
        val source = sourceUri?.path ?: return
        val request = PrintRequest(
            { data: PrintedImageData -> resultCallback.invoke(data) },
            this,
            PreferenceStore.instance.is3dLutOn,
            source,
            filteredUri?.path
        )
        val saveWithoutQr = printType == PrintType.AR_PRINT
        cardImageView.getImageView().cropAndSaveImage(
            Bitmap.CompressFormat.PNG, 100,
            CropPrintCallback(weldevikCardView, false, cardImageView, saveWithoutQr, request)
        )
    }

    override fun applyColorMatrix(matrix: ColorMatrix, lutMode: FilterMode, activeTask: ImageEditorTask) {
        val source = sourceUri
        // Auto levels the image itself, as the collage's cells do: the card shows the levelled
        // copy; leaving Auto puts the source back.
        if (lutMode == FilterMode.AUTO && source != null) {
            DialogUtils.autoAnalyzeImage({ levelled: Uri ->
                filteredUri = levelled
                cardImageView.loadImage(levelled, false)
                applyFilter(this, matrix, lutMode) { activeTask.invoke() }
            }, source, requireActivity())
            return
        }
        if (filterType == FilterMode.AUTO && source != null) {
            filteredUri = null
            cardImageView.loadImage(source, false)
        }
        applyFilter(this, matrix, lutMode) { activeTask.invoke() }
    }

    override fun applyColorAdjust(matrix: ColorMatrix, brightness: Int?, contrast: Int?, saturation: Int?) {
        cardImageView.setColours(matrix)
    }

    override fun onEditFinished() {
        cardImageView.wrapCropBounds(true)
    }

    override fun onSliderChanged(index: Int) {
        cardImageView.rotateTo(index, true)
    }

    override fun onOptionSelected(index: Int, enabled: Boolean) {
        cardImageView.zoomTo(index)
    }

    override fun onToggled(enabled: Boolean) {
        cardImageView.setImageTouchBlocked(enabled)
    }

    override fun onIndexChanged(index: Int) {
    }

    companion object {
        /** Shows the card with the filter's colour matrix, then runs onDone. */
        @JvmStatic
        fun applyFilter(fragment: SimplePrintFragment, matrix: ColorMatrix, filter: FilterMode, onDone: () -> Unit) {
            fragment.filterType = filter
            fragment.cardImageView.setFilter(if (filter == FilterMode.NONE) null else matrix)
            onDone()
        }
    }
}
