/*
 * Lets the user place one photo inside a template frame and turn the result into a printable
 * image. onCreateView inflates the card layout, adds a CustomImageView for the photo, and reads
 * the template index and optional image path from the arguments. Picked images come back through
 * onActivityResult with request code 1001 and share the same bounds-only readability check as
 * loadImage. Filter calls reload from sourceUri and then set a ColorMatrix. renderPreview stacks
 * the photo, the template's frame asset and the text layer into one square bitmap. binding and
 * cardImageView are set in onCreateView, and nearly every other method depends on them.
 */
package app.collage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.a_2
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.animation.AnimationHelper
import app.jalnetec.display.PrintMode
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.FilterMode
import app.jalnetec.ui.UiUtils
import app.dispatch.DispatchHolder2
import app.imaging.CameraImageHelper
import app.imageeditor.ui.PrintCallback as EditorSetup
import app.imageeditor.ui.ImageEditorTask
import app.imageeditor.ui.PrintImageHandler
import app.preview.PrintTypeInfo
import app.print.BaseEditFragment
import com.bumptech.glide.c_2
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.PrintedImageData
import com.elsadex.instaxsquarelink.model.TemplateModel
import app.print.BaseScreenActivity as BaseActivity
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity

class TemplateEditFragment : BaseEditFragment() {
    /**
     * Filled in onCreateView only when arguments exist; renderPreview indexes it with
     * templateIndex.
     */
    lateinit var templates: ArrayList<TemplateModel>
    lateinit var cardImageView: CustomImageView
    lateinit var binding: DispatchHolder2
    /**
     * Created by onIndexChanged; renderPreview sizes its output bitmap from this view's measured
     * width and height.
     */
    var overlayImageView: ImageView? = null
    /**
     * Set from the "id" argument, then replaced by each onIndexChanged position.
     */
    var templateIndex = 0
    val templateHelper = CameraImageHelper(13)
    /**
     * sourceUri is the image the user chose or was given. loadImage resets loadedUri to null, and
     * the AUTO filter branch checks it.
     */
    var sourceUri: Uri? = null
    var loadedUri: Uri? = null
    var filterType: FilterMode = FilterMode.NONE

    /**
     * Reports no unsaved changes whatever edits have been made.
     */
    override fun hasChanges(): Boolean = false

    override fun setupEditor(editor: EditorSetup) { }

    override fun applyColorMatrix(
        cm: ColorMatrix,
        index: FilterMode,
        onComplete: ImageEditorTask
    ) {
        val uri = sourceUri
        // With no source image there is nothing to filter, but onComplete still runs so the caller
        // is not left waiting.
        if (uri == null) {
            onComplete.invoke()
            return
        }

        // AUTO with no loadedUri shows the card animation and decodes sourceUri asynchronously,
        // then calls applyFilter from the callback. The early return leaves setting filterType to
        // applyFilter.
        if (index == FilterMode.AUTO) {
            if (loadedUri == null) {
                (binding.second as WeldevikCardView).setAnimating(true)
                DialogUtils.decodeAsync(
                    { applyFilter(index, cm, onComplete) },
                    uri,
                    requireActivity()
                )
            } else {
                applyFilter(index, cm, onComplete)
            }
            return
        }

        filterType = index
        // Reloads from sourceUri and reapplies the activity's colour matrix only when the view is
        // showing loadedUri. Only then is the new filter matrix set on top.
        if (cardImageView.getCurrentUri() == loadedUri) {
            cardImageView.loadImage(uri, false)
            listener?.let {
                cardImageView.setColours((it as ImageEditorActivity).getImageColorMatrix())
            }
        }
        (binding.second as WeldevikCardView).setAnimating(false)
        cardImageView.setFilter(cm)
        onComplete.invoke()
    }

    override fun applyColorAdjust(
        cm: ColorMatrix,
        brightness: Int?,
        contrast: Int?,
        saturation: Int?
    ) {
        // Only the combined matrix is used; the separate brightness, contrast and saturation
        // values are ignored.
        cardImageView.setColours(cm)
    }

    override fun renderPreview(
        singleFrame: Boolean,
        isPortrait: Boolean,
        forceAll: Boolean,
        printType: String?,
        onReady: PrintImageHandler
    ) {
        // Layers are drawn in order: white fill, photo, frame asset stretched over the whole
        // bitmap, then the text container. Each layer covers the previous one.
        cardImageView.wrapCropBounds(true)
        val view = overlayImageView!!
        val container = (binding.second as WeldevikCardView).textContainerLayout
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        cardImageView.draw(canvas)
        val w = bitmap.width
        val h = bitmap.height
        val dst = Rect(0, 0, w, h)
        val paint = Paint().apply { isFilterBitmap = true }
        val fgBitmap = requireContext().assets
            .open(templates[templateIndex].frameEdit)
            .use { BitmapFactory.decodeStream(it) }
        // A null source rect draws the whole frame bitmap scaled into dst, whatever the asset's
        // own size.
        canvas.drawBitmap(fgBitmap, null, dst, paint)
        container.draw(canvas)
        // The frame bitmap is only needed for this one draw, so it is recycled straight away.
        fgBitmap.recycle()
        val size = bitmap.width
        // Width is used for both sides, so a 600x720 composite becomes 600x600, squashed
        // vertically rather than cropped.
        val scaled = Bitmap.createScaledBitmap(bitmap, size, size, true)
        val path = DialogUtils.saveBitmap(
            scaled,
            DialogUtils.getTempDirectory(requireContext()),
            "template_img"
        ).path
        val compressed = a_2.f(
            path, 105,
            DialogUtils.getTempDirectory(requireContext()),
            800, 800
        )!!
        // The path returned by a_2.f is wrapped with a null second field and handed to onReady.
        onReady.invoke(PrintedImageData(compressed, null))
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only a successful result from openImagePicker's request code 1001 is handled here;
        // anything else goes to the base class.
        if (requestCode != 1001 || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        val uriStr = data?.getStringExtra("image_url")
        // A missing or empty extra, or a parse failure, gives null, and the result is then dropped
        // without any message.
        val picked: Uri? = if (uriStr != null && uriStr != "")
            try { Uri.parse(uriStr) } catch (e: Exception) { null }
        else null

        if (picked == null) return

        var readable = false

        try {
            // inJustDecodeBounds reads only the image header. Positive dimensions mean the file at
            // the Uri's path decodes as an image.
            val test = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(picked.path, test)
            readable = test.outWidth > 0 && test.outHeight > 0
        } catch (_: Exception) { readable = false }

        if (readable) {
            sourceUri = picked
            // The view and the activity's adjustments are reset before the new image loads, so
            // earlier crop and colour state does not carry over.
            cardImageView.reset()
            listener?.let { (it as ImageEditorActivity).resetImageAdjustments() }
            loadImage(picked)
        } else {
            // An unreadable pick calls showProcessingDialog(false) and keeps the previous image.
            showProcessingDialog(false)
            return
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(
            R.layout.fragment_rounded_edit,
            container,
            false
        )
        // The layout must contain cardView; without it, inflation fails straight away with the
        // resource name in the message.
        val cardView = UiUtils.findViewInTree(R.id.cardView, view) as WeldevikCardView?
        if (cardView == null) {
            val name = view.resources.getResourceName(R.id.cardView)
            throw NullPointerException("Missing required view with ID: $name")
        }
        // first holds the root FrameLayout and second holds the card view; the rest of the class
        // casts these back.
        binding = DispatchHolder2(view as FrameLayout, 18, cardView, false)

        cardImageView = CustomImageView(requireContext(), null)
        (binding.second as WeldevikCardView).addImageView(cardImageView)

        // Without arguments, no templates are loaded, no image is shown and the editors are not
        // initialised.
        arguments?.let { args ->
            templateIndex = args.getInt("id")
            listener?.setSwipeToPrintToView((binding.second as WeldevikCardView).cardView)
            templates = CameraImageHelper.loadTemplates(requireContext())
            listener?.let { (it as ImageEditorActivity).setSelectedIndex(templateIndex) }

            // A missing "image" argument ends the block here, which also skips the delayed task
            // and both editor setups.
            val imagePath = args.getString("image") ?: return@let
            sourceUri = Uri.parse(imagePath)
            sourceUri?.let { loadImage(it) }

            // TemplateLoadTask variant 1 runs once, 500 ms after the view is created.
            Handler(Looper.getMainLooper()).postDelayed(
                TemplateLoadTask(this@TemplateEditFragment, 1),
                500L
            )

            listener?.let {
                val viewText = (binding.second as WeldevikCardView).textContainerLayout
                val viewBounding = (binding.second as WeldevikCardView).textGuidelineView
                val viewMagnifier = (binding.second as WeldevikCardView).imageMagnifierLayout
                val viewHolder = (binding.second as WeldevikCardView).contentHolder
                (it as ImageEditorActivity).initSpeechBubbleEditor(
                    viewText,
                    viewBounding,
                    viewMagnifier,
                    viewHolder
                )
            }
            listener?.let {
                val view = (binding.second as WeldevikCardView).fGIconsLayout
                (it as ImageEditorActivity).initFgIconEditor(view)
            }
        }

        return binding.first as FrameLayout
    }

    override fun onSliderChanged(value: Int) {
        cardImageView.rotateTo(value, true)
    }

    override fun onOptionSelected(index: Int, isDiscrete: Boolean) {
        // The option index is passed straight through as the zoom level; isDiscrete is not used.
        cardImageView.zoomTo(index)
    }

    override fun onToggled(enabled: Boolean) {
        cardImageView.setImageTouchBlocked(enabled)
    }

    override fun onIndexChanged(position: Int) {
        templateIndex = position
        listener?.let { (it as ImageEditorActivity).setSelectedIndex(position) }

        // Removing the old overlay first keeps only one overlay in the holder per template.
        overlayImageView?.let {
            val holder = (binding.second as WeldevikCardView).imageHolder
            holder.removeView(it)
        }
        val ctx: Context? = context
        ctx?.let {
            val view = ImageView(it).apply {
                scaleType = ImageView.ScaleType.FIT_XY
            }
            overlayImageView = view
            (binding.second as WeldevikCardView).addImageView(view)
            // Posted to the new view so TemplateLoadTask variant 0 runs after the view has been
            // added to the card.
            overlayImageView?.post(
                TemplateLoadTask(this@TemplateEditFragment,0)
            )
        }
    }

    override fun onEditFinished() {
        cardImageView.wrapCropBounds(true)
    }

    /**
     * Posts CardImageLoadTask on cardImageView only for readable files. The click and placeholder
     * listeners are attached whenever a context exists, even when the image fails the check.
     */
    fun loadImage(uri: Uri) {
        // Clear the previously loaded Uri before loading the new one
        loadedUri = null

        var readable = false

        // Decode only the bounds to check that the file is a readable image
        try {
            val test = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(uri.path, test)
            readable = test.outWidth > 0 && test.outHeight > 0
        } catch (_: Exception) { readable = false }

        if (readable) {
            cardImageView.post(CardImageLoadTask(this, uri, 0))
        } else {
            showProcessingDialog(false)
        }

        context?.resources?.let {
            cardImageView.setImageClickListener(CardImageListener(this,0))
            cardImageView.setPlaceHolderTouchListener(CardImageListener(this,1))
        }

    }

    /**
     * Reloads loadedUri, so it must already be set, either by an earlier load or by the AUTO
     * decode callback. It then reapplies the activity's colour matrix and this filter before
     * onComplete.
     */
    fun applyFilter(index: FilterMode, cm: ColorMatrix?, onComplete: ImageEditorTask) {
        filterType = index
        (binding.second as WeldevikCardView).setAnimating(false)
        cardImageView.loadImage(loadedUri!!, false)
        listener?.let {
            cardImageView.setColours((it as ImageEditorActivity).getImageColorMatrix())
        }
        cardImageView.setFilter(cm)
        onComplete.invoke()
    }

    fun requestPermissionAndPick() {
        val colorState =listener
        // A null listener, or a true result from c_2.w, shows the permission-denied dialog with
        // FragmentAction 1. Otherwise FragmentAction 2 is launched through AnimationHelper.
        if (colorState == null || c_2.w(colorState, false, false, 6)) {
            (activity as BaseActivity).showPermissionDeniedDialog(FragmentAction(this,1))
            return
        }else{
            AnimationHelper.launchAction(requireContext(), FragmentAction(this,2))
        }

    }

    fun openImagePicker() {
        listener?.let { c_2.n(it) }
        val configuration = CameraImageHelper.createPrintConfig(requireContext(), null, 3)
        val printTypeInfo = PrintTypeInfo(PrintMode.TEMPLATE, null, 0, 2)
        // Request code 1001 must match the check in onActivityResult. The extras pass the picker
        // configuration, a TEMPLATE print type and a for-result flag.
        startActivityForResult(
            Intent(getActivity(), ImageAndVideoSelectionActivity::class.java).apply {
                putExtras(
                    Bundle().apply { putSerializable("configuration", configuration) }
                )
                putExtra("paramPrintTypeInfo", printTypeInfo)
                putExtra("paramIsForResult", true)
            },
            1001
        )
    }
}
