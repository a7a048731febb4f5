/*
 * Lets the user place a print image on a colored or photo background, adjust that background, and
 * save the result as a PNG in the shared Pictures collection. onCreate looks up every view, builds
 * the binding objects, wires the sliders and loads the print bitmap that saving needs later. The
 * chosen background photo is kept as a URI and decoded again through loadBackgroundImage whenever
 * blur or filter changes, while CustomImageView applies the color matrix, rotation and zoom.
 * screenMode, editMode, filterType and the slider positions form the edit state that
 * hasAdjustments, the reset methods, discard and save all read. onSaveToGalleryButtonClick
 * composes the final bitmap, hands it to saveFinalBitmapToGallery, and logs analytics when an
 * inbox entity came with the intent.
 */
package com.elsadex.instaxsquarelink.ui.print_history

import analytics.AnalyticsEvent
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.PorterDuff
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.support.v4.media.a_2
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import app.print.BaseScreenActivity
import app.bridge.DispatchRunnable
import callbacks.CallbackAction
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elsadex.instaxsquarelink.model.BgColorProperties
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import compat.ColorCompat
import app.jalnetec.display.ErrorCatalog as BlockFunction
import app.jalnetec.display.ImageFormat
import app.db.entity.InboxEntity
import image.CardImageListener
import app.dispatch.Dispatcher
import image.GallerySaver
import image.ImageFrame
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.FilterMode
import app.jalnetec.util.WeldevikUtils
import app.logging.Logger
import panels.PreviewBinding
import panels.PreviewEditBinding
import preview.ArrowClickListener
import preview.AutoFilterCallback
import app.ar.actions.DelayedFinishAction
import preview.EditMode
import app.ar.actions.PreviewActions
import preview.ScreenMode
import preview.SeekBarCallbacks
import providers.FirebaseEventProvider
import saving.RenameSaveAction
import screens.PreviewSaveToGalleryBinding
import store.ColorResultStore
import app.jalnetec.ui.UiUtils
import views.ViewFinder
import widgets.ColorBackgroundBinding
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class PreviewSaveToGalleryActivity : BaseScreenActivity() {

    /**
     * Assembled once in onCreate from the looked-up views; every use below casts the member it
     * reads to a concrete view or binding type.
     */
    lateinit var binding: PreviewSaveToGalleryBinding

    /**
     * Taken from the "PreviewImagePath" extra; saveFinalBitmapToGallery takes the saved file's
     * base name from it and logs an error instead of saving while it is null.
     */
    var previewImagePath: String? = null

    /**
     * Last decoded background photo before blur; the view shows the blurred copy that applyBlur
     * returns, not this bitmap.
     */
    var backgroundBitmap: Bitmap? = null
    /**
     * URI of the chosen background photo. refreshPreview reloads from it unless the auto filter is
     * active, and several handlers treat a non-null value as a photo already set when deciding
     * whether to ask before discarding.
     */
    var backgroundUri: Uri? = null

    /**
     * Worker started by applyBlurRadius; while it is alive no second one is started, and onDestroy
     * joins it before destroying the blur objects.
     */
    var blurThread: Thread? = null
    /**
     * Radius read by applyBlur; values outside (0, 25] leave the bitmap unblurred, which is the
     * range ScriptIntrinsicBlur accepts.
     */
    var blurRadius = 0f
    /**
     * Holds the RenderScript context and blur script that applyBlur uses; created in onCreate and
     * destroyed in onDestroy.
     */
    lateinit var blurBuilder: ImageFrame

    /**
     * Matrix last handed to the preview image view's setFilter; rebuilt from filterType on every
     * filter change.
     */
    var currentFilterMatrix: ColorMatrix? = null

    /**
     * Result of auto-filter generation. While it is non-null, filterAutoClick reuses it instead of
     * generating again; resetFilter clears it.
     */
    var autoFilterUri: Uri? = null

    /**
     * Non-null only when the intent carried an InboxEntity; it decides whether analytics are
     * logged after saving and supplies their values.
     */
    var inboxEntity: InboxEntity? = null
    /**
     * Set true when the user opens the photo background and false for the color one; the save
     * analytics report "image" or "color" from it.
     */
    var isImageBackground: Boolean = false

    /**
     * Print image loaded in onCreate; saving needs it and logs an error instead when it is null.
     */
    var weldevikImageBitmap: Bitmap? = null

    /**
     * Starts in color selection; showImageTab and onImageAdjustmentClick move it to
     * IMAGE_EDIT_MODE, and discard and save branch on whether it is a color mode or an image mode.
     */
    var screenMode = ScreenMode.COLOR_SELECT_MODE
    /**
     * Set by showTabsHelper when a tab is chosen; onImageCorrectionResetClick uses it to pick
     * which group of adjustments to reset.
     */
    var editMode = EditMode.SCALE_ROTATE_EDIT

    /**
     * Shared color state: the committed HSB color, the original color and the selected color name,
     * read by the color editor, discard and save.
     */
    val backgroundColorProperties = BgColorProperties()

    /**
     * hasAdjustments counts anything but NONE as an edit, and refreshPreview decodes the
     * auto-filter image only while this is AUTO.
     */
    var filterType = FilterMode.NONE

    // Toggles whether the window ignores touches
    override fun onConnectionChanged(isConnectionDisabled: Boolean) {
        // A true argument clears FLAG_NOT_TOUCHABLE so the window takes touches again; false sets
        // it, which is how onActivityResult blocks input while its loading worker runs.
        if (isConnectionDisabled) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            )
        }
    }

    /**
     * Returns the input unchanged when blurRadius is outside (0, 25] or the input is null.
     * Otherwise it blurs a copy at 40% size: a 1000 x 800 bitmap becomes 400 x 320, is blurred,
     * and is scaled back to 1000 x 800, so the work is smaller and the blur spreads about 2.5
     * times as far in the full-size image.
     */
    fun applyBlur(bitmapToBeBlurred: Bitmap?): Bitmap? {
        if (blurRadius > 0 && blurRadius <= 25) {
            var finalBlurredBitmap: Bitmap? = null
            val frame = blurBuilder
            if (bitmapToBeBlurred != null) {
                // Blurs a downscaled copy, then scales the result back to the original size
                val scaledBitmap = Bitmap.createScaledBitmap(
                    bitmapToBeBlurred,
                    UiUtils.roundToInt(bitmapToBeBlurred.width * 0.4f),
                    UiUtils.roundToInt(bitmapToBeBlurred.height * 0.4f),
                    true,
                )
                // A copy of the scaled bitmap serves as the output buffer, so the output
                // allocation has the same size and config as the input allocation.
                finalBlurredBitmap = Bitmap.createBitmap(scaledBitmap)
                val rs = frame.renderScript as RenderScript
                val inputAllocation = Allocation.createFromBitmap(rs, scaledBitmap)
                val outputAllocation = Allocation.createFromBitmap(rs, finalBlurredBitmap)
                val theScript = frame.blurScript as ScriptIntrinsicBlur
                // Radius and input must be set before forEach, which writes the blurred pixels
                // into the output allocation.
                theScript.setRadius(blurRadius)
                theScript.setInput(inputAllocation)
                theScript.forEach(outputAllocation)
                // Copies the result from the allocation back into the bitmap; without it
                // finalBlurredBitmap would still hold the unblurred pixels.
                outputAllocation.copyTo(finalBlurredBitmap)
            } else {
                // Reached only with a null input while the radius is in range; the null is
                // reported and then returned unchanged at the end.
                WeldevikUtils.reportBlockError(
                    BlockFunction.BLUR_OPERATION_FAILED,
                    "createBlurredBitmap failed to blur bitmap. bitmapToBeBlurred $bitmapToBeBlurred",
                )
            }
            if (finalBlurredBitmap != null && bitmapToBeBlurred != null) {
                return Bitmap.createScaledBitmap(
                    finalBlurredBitmap,
                    bitmapToBeBlurred.width,
                    bitmapToBeBlurred.height,
                    true,
                )
            }
        }
        return bitmapToBeBlurred
    }

    /**
     * Moves the preview background and the three color sliders to colorValue without changing
     * backgroundColorProperties. Saturation and brightness go from 0..1 to the 0..100 slider
     * range: pure red gives hsv (0, 1, 1) and sliders at 0, 100 and 100.
     */
    fun setBackgroundColorAndSliders(colorValue: Int) {
        val hsv = FloatArray(3)
        Color.colorToHSV(colorValue, hsv)
        val properties = BgColorProperties()
        properties.colorHue = hsv[0]
        properties.colorSaturation = hsv[1] * 100
        properties.colorBrightness = hsv[2] * 100
        (binding.previewLayout as FrameLayout).setBackgroundColor(colorValue)

        // Black keeps the stored hue and saturation, grey keeps the stored hue
        if (properties.colorBrightness == 0f) {
            // Color.colorToHSV reports hue 0 and saturation 0 for black and hue 0 for grey, so
            // using those values would throw away the user's earlier slider positions.
            setSeekBarsFromProperties(
                properties,
                this,
                backgroundColorProperties.colorHue,
                backgroundColorProperties.colorSaturation,
            )
        } else if (properties.colorSaturation == 0f) {
            setSeekBarsFromProperties(properties, this, backgroundColorProperties.colorHue)
        } else {
            setSeekBarsFromProperties(properties, this)
        }
    }

    /**
     * Neutral positions are 50 for brightness, contrast, saturation and rotation and 0 for zoom
     * and blur, the same values the reset methods set, so after a full reset with filter NONE this
     * returns false. A rotation slider at 75 alone makes it true.
     */
    fun hasAdjustments(): Boolean {
        val autoLayoutBinding = binding.autoLayout as PreviewEditBinding
        return autoLayoutBinding.brightnessSlider.progress != 50 ||
            autoLayoutBinding.contrastSlider.progress != 50 ||
            autoLayoutBinding.saturationSlider.progress != 50 ||
            filterType != FilterMode.NONE ||
            autoLayoutBinding.rotateSlider.progress != 50 ||
            autoLayoutBinding.sliderZoom.progress != 0 ||
            autoLayoutBinding.blurSlider.progress != 0
    }

    /**
     * Hue progress is used directly as degrees and the other two sliders are divided by 100, so
     * hue 200, saturation 50 and value 100 give HSV (200, 0.5, 1.0). Non-final calls only preview
     * the color; only a final call stores it, and that stored color is what the cancel handler
     * restores.
     */
    fun applyHsbColor(isFinalColor: Boolean) {
        val colorViews = binding.colorBackgroundViews as ColorBackgroundBinding
        val selectedColorValue = Color.HSVToColor(
            floatArrayOf(
                (colorViews.hueBar as AppCompatSeekBar).progress.toFloat(),
                (colorViews.saturationBar as AppCompatSeekBar).progress / 100f,
                (colorViews.valueBar as AppCompatSeekBar).progress / 100f,
            ),
        )
        if (isFinalColor) {
            backgroundColorProperties.currentBgColorWithHSB = selectedColorValue
        }
        (binding.previewLayout as FrameLayout).setBackgroundColor(selectedColorValue)
    }

    /**
     * With a slider maximum of 100, progress 40 gives 40 / (100 / 25) = 10, and progress at the
     * maximum always gives 25, the top of applyBlur's range. Returns true when a blur is still
     * running and none was started, false when a new worker was started.
     */
    fun applyBlurRadius(progress: Int, isStartThread: Boolean): Boolean {
        blurRadius = (
            progress.toFloat() / (
                (binding.autoLayout as PreviewEditBinding).blurSlider
                    .getMax() / 25f
                )
            )
        // Only one blur worker runs at a time; moves made meanwhile only update blurRadius.
        if (blurThread?.isAlive == true) {
            // When the slider was let go, its final radius is applied once that blur has ended:
            // the check is posted again, 50 ms on.
            if (isStartThread) PreviewActions(this, 2).invoke()
            return true
        }
        // A new thread is created per blur and kept in blurThread so later calls and onDestroy can
        // check and join it.
        blurThread = Thread(DelayedFinishAction(this, 5))
        blurThread?.start()
        return false
    }

    /**
     * Decodes bgUri, rotates it by its EXIF orientation, keeps the unblurred bitmap and shows the
     * blurred copy, all on the calling thread. A failed decode only logs and leaves the previous
     * bitmap and view in place.
     */
    fun loadBackgroundImage(bgUri: Uri) {
        val bitmap = DialogUtils.getBitmapApplyingExifOrientation(UiUtils.decodeUri(bgUri))
        if (bitmap != null) {
            backgroundBitmap = bitmap
            (binding.previewBackgroundImageView as CustomImageView).getImageView().setImageBitmap(applyBlur(bitmap))
        } else {
            Logger.logError("processBackgroundImageUriAndSetToPreview : getBitmapApplyingExifOrientation() not available")
        }
    }

    /**
     * Zoom returns to 0 through zoomTo, color reset reloads the preview, and the filter goes back
     * to none. editLayout carries the id that the first branch of showTabsHelper matches, so the
     * panel ends on the scale and rotate tab.
     */
    fun resetAllAdjustments() {
        resetImageAdjustments(false)
        resetColorAdjustments()
        resetFilter()
        showTabsHelper((binding.autoLayout as PreviewEditBinding).editLayout)
    }

    /**
     * Clearing autoFilterUri makes the next auto-filter tap generate a fresh image. Unlike the
     * filter click handlers, this does not reload the preview itself.
     */
    fun resetFilter() {
        selectToolButton((binding.autoLayout as PreviewEditBinding).noneFilterBtn)
        autoFilterUri = null
        filterType = FilterMode.NONE
        currentFilterMatrix = DialogUtils.getFilterMatrix(filterType)
        (binding.previewBackgroundImageView as CustomImageView).setFilter(currentFilterMatrix)
    }

    /**
     * Neutral matrix values 50, 50, 50 match the slider resets below. The reload at the end
     * decodes a fresh bitmap, so the zero blur radius takes effect in the view.
     */
    fun resetColorAdjustments() {
        val colorMatrix = DialogUtils.getColorAdjustmentMatrix(50, 50, 50)
        (binding.previewBackgroundImageView as CustomImageView).setColours(colorMatrix)
        (binding.autoLayout as PreviewEditBinding).brightnessSlider.setProgress(50)
        (binding.autoLayout as PreviewEditBinding).contrastSlider.setProgress(50)
        (binding.autoLayout as PreviewEditBinding).saturationSlider.setProgress(50)
        (binding.autoLayout as PreviewEditBinding).blurSlider.setProgress(0)
        blurRadius = 0F
        refreshPreview()
    }

    /**
     * Rotation is always reset; zoom only when its slider is not 0. isReset picks between
     * zoomTo(0) and zooming the inner image to getScaleForResetting around its pivot, followed by
     * wrapCropBounds(true).
     */
    fun resetImageAdjustments(isReset: Boolean) {
        (binding.autoLayout as PreviewEditBinding).rotateSlider.setProgress(50)
        (binding.previewBackgroundImageView as CustomImageView).rotateTo(50, false)
        if ((binding.autoLayout as PreviewEditBinding).sliderZoom.getProgress() != 0) {
            (binding.autoLayout as PreviewEditBinding).sliderZoom.setProgress(0)
            if (!isReset) {
                (binding.previewBackgroundImageView as CustomImageView).zoomTo(0)
            } else {
                val imgView = (binding.previewBackgroundImageView as CustomImageView).getImageView()
                (binding.previewBackgroundImageView as CustomImageView).getImageView().zoomInImage(
                    (binding.previewBackgroundImageView as CustomImageView).getScaleForResetting(),
                    imgView.pivotX,
                    imgView.pivotY,
                )
                (binding.previewBackgroundImageView as CustomImageView).wrapCropBounds(true)
            }
        }
    }

    /**
     * These layout click handlers pass the clicked tab view on, so showTabsHelper can pick the tab
     * by its id.
     */
    fun correctionClick(view: View) = showTabsHelper(view)

    fun editClick(view: View) = showTabsHelper(view)

    /**
     * With no cached result, the progress bar is shown and DialogUtils generates the auto-filter
     * image from backgroundUri, answering through AutoFilterCallback. With a cached result,
     * applyAutoFilter applies it at once, which also hides the progress bar.
     */
    fun filterAutoClick(view: View) {
        if (autoFilterUri == null) {
            (binding.progressbar as ProgressBar).visibility = View.VISIBLE
            backgroundUri?.let {
                DialogUtils.generateAutoFilterImage(AutoFilterCallback(this, view, 1), it, this)
            }
        } else {
            applyAutoFilter(this, view)
        }
    }

    fun filterClick(view: View) = showTabsHelper(view)

    /**
     * Each fixed filter marks its button, stores the mode, rebuilds the matrix from it and reloads
     * the preview.
     */
    fun filterMonoClick(view: View) {
        selectToolButton(view)
        filterType = FilterMode.MONOCHROME
        currentFilterMatrix = DialogUtils.getFilterMatrix(filterType)
        (binding.previewBackgroundImageView as CustomImageView).setFilter(currentFilterMatrix)
        // filterType is no longer AUTO, so refreshPreview decodes from backgroundUri and a
        // previously shown auto-filter image is replaced by the original photo.
        refreshPreview()
    }

    fun filterNoneClick(view: View) {
        selectToolButton(view)
        filterType = FilterMode.NONE
        currentFilterMatrix = DialogUtils.getFilterMatrix(filterType)
        (binding.previewBackgroundImageView as CustomImageView).setFilter(currentFilterMatrix)
        refreshPreview()
    }

    fun filterSepiaClick(view: View) {
        selectToolButton(view)
        filterType = FilterMode.SEPIA
        currentFilterMatrix = DialogUtils.getFilterMatrix(filterType)
        (binding.previewBackgroundImageView as CustomImageView).setFilter(currentFilterMatrix)
        refreshPreview()
    }

    /**
     * Resets all four filter icons to fixed drawables, then shows only the label of the button
     * whose id equals view.id. The four ids are those of the auto, mono, none and sepia buttons
     * looked up in onCreate; a view with any other id leaves the labels as they were.
     */
    fun selectToolButton(view: View) {
        val autoLayout = binding.autoLayout as PreviewEditBinding
        autoLayout.noneFilterBtn.setImageResource(2131231317)
        autoLayout.monoFilterBtn.setImageResource(2131231315)
        autoLayout.sepiaFilterBtn.setImageResource(2131231320)
        autoLayout.autoFilterBtn.setImageResource(2131231311)

        when (view.id) {
            2131362579 -> {
                showViews(autoLayout.autoFilterBtnText1)
                hideViews(autoLayout.noneFilterBtnText1, autoLayout.monoFilterBtnText1, autoLayout.sepiaFilterBtnText)
            }
            2131362581 -> {
                showViews(autoLayout.monoFilterBtnText1)
                hideViews(autoLayout.noneFilterBtnText1, autoLayout.sepiaFilterBtnText, autoLayout.autoFilterBtnText1)
            }
            2131362583 -> {
                showViews(autoLayout.noneFilterBtnText1)
                hideViews(autoLayout.monoFilterBtnText1, autoLayout.sepiaFilterBtnText, autoLayout.autoFilterBtnText1)
            }
            2131362585 -> {
                showViews(autoLayout.sepiaFilterBtnText)
                hideViews(autoLayout.noneFilterBtnText1, autoLayout.monoFilterBtnText1, autoLayout.autoFilterBtnText1)
            }
        }
    }

    /**
     * Switches among three edit tabs. It first disables all six tab views and paints all three
     * tabs unselected, then enables and highlights the one whose id matches view.id, records
     * editMode and shows that tab's panels. The ids match editLayout, filterTab and correctionsTab
     * from onCreate; any other view leaves every tab disabled and dimmed.
     */
    fun showTabsHelper(view: View) {
        val autoLayout = binding.autoLayout as PreviewEditBinding
        val tabList = arrayOf(
            autoLayout.adjustIcon,
            autoLayout.imageText,
            autoLayout.filterIcon,
            autoLayout.textFilter,
            autoLayout.correctionsIcon,
            autoLayout.textCorrection,
        )
        // After the call, only the icon and label of the selected tab are enabled, because all six
        // are disabled here first.
        for (tab in tabList) {
            tab.isEnabled = false
        }
        autoLayout.editLayout.setBackgroundResource(2131230979)
        autoLayout.layoutTab2.setBackgroundResource(2131230979)
        autoLayout.layoutTab3.setBackgroundResource(2131230979)

        autoLayout.adjustIcon.setColorFilter(
            ColorCompat.getColor(this, 2131099698),
            PorterDuff.Mode.SRC_IN,
        )
        autoLayout.imageText.setTextColor(
            getColor(2131099698),
        )

        autoLayout.filterIcon.setColorFilter(
            ColorCompat.getColor(this, 2131099698),
            PorterDuff.Mode.SRC_IN,
        )
        autoLayout.textFilter.setTextColor(
            getColor(2131099698),
        )
        autoLayout.correctionsIcon
            .setColorFilter(
                ColorCompat.getColor(this, 2131099698),
                PorterDuff.Mode.SRC_IN,
            )
        autoLayout.textCorrection.setTextColor(
            getColor(2131099698),
        )

        when (view.id) {
            2131362338 -> {
                enableViews(
                    autoLayout.adjustIcon,
                    autoLayout.imageText,
                )
                autoLayout.editLayout.setBackgroundResource(2131230978)

                autoLayout.adjustIcon.setColorFilter(
                    ColorCompat.getColor(this, 2131100553),
                    PorterDuff.Mode.SRC_IN,
                )
                autoLayout.imageText.setTextColor(getColor(2131100553))
                // onImageCorrectionResetClick reads this to reset scale and rotation.
                editMode = EditMode.SCALE_ROTATE_EDIT

                showViews(
                    autoLayout.resetLL,
                    autoLayout.adjustLayout,
                    autoLayout.imageContainer,
                )
                hideViews(autoLayout.filterLayout, autoLayout.correctionsLayout)
            }

            2131362430 -> {
                enableViews(
                    autoLayout.filterIcon,
                    autoLayout.textFilter,
                )
                autoLayout.layoutTab2.setBackgroundResource(2131230978)
                autoLayout.filterIcon
                    .setColorFilter(
                        ColorCompat.getColor(this, 2131100553),
                        PorterDuff.Mode.SRC_IN,
                    )
                autoLayout.textFilter.setTextColor(getColor(2131100553))
                editMode = EditMode.FILTER

                // resetLL is hidden for the filter tab, which matches onImageCorrectionResetClick
                // doing nothing for FILTER.
                hideViews(
                    autoLayout.resetLL,
                    autoLayout.adjustLayout,
                    autoLayout.imageContainer,
                    autoLayout.correctionsLayout,
                )
                showViews(
                    autoLayout.filterLayout,
                    autoLayout.filterScroll,
                )
            }

            2131362245 -> {
                enableViews(
                    autoLayout.correctionsIcon,
                    autoLayout.textCorrection,
                )
                autoLayout.layoutTab3.setBackgroundResource(2131230978)

                autoLayout.correctionsIcon
                    .setColorFilter(
                        ColorCompat.getColor(this, 2131100553),
                        PorterDuff.Mode.SRC_IN,
                    )
                autoLayout.textCorrection
                    .setTextColor(getColor(2131100553))
                editMode = EditMode.COLOR_BLUR_CORRECTION

                hideViews(
                    autoLayout.adjustLayout,
                    autoLayout.imageContainer,
                    autoLayout.filterLayout,
                )
                showViews(autoLayout.resetLL, autoLayout.correctionsLayout)
            }
        }
    }

    /**
     * With no URI for the chosen source this does nothing; otherwise each call decodes the file
     * again on the calling thread.
     */
    fun refreshPreview() {
        if (filterType == FilterMode.AUTO) {
            autoFilterUri?.let { loadBackgroundImage(it) }
        } else {
            backgroundUri?.let { loadBackgroundImage(it) }
        }
    }

    /**
     * Switches the lower panel to the color background: the color tab is marked selected, the tab
     * list and photo view are hidden and the color preview frame is shown. onColorBackgroundClick
     * and onImageBackgroundClick check this selected state to ignore repeat taps.
     */
    fun showColorTab() {
        val previewBinding = binding.editTabLayout as PreviewBinding
        (previewBinding.imageTabContainer as LinearLayout).isSelected = false
        (previewBinding.colorTabContainer as LinearLayout).isSelected = true
        hideViews(
            previewBinding.tabLayoutContainer as LinearLayout,
            binding.previewBackgroundImageView as CustomImageView,
        )
        showViews(
            previewBinding.hiddenLayout,
            previewBinding.hiddenLayout1,
            binding.previewLayout as FrameLayout,
        )

        (previewBinding.imageTabContainer as LinearLayout).background =
            getDrawable(2131230979)
        (previewBinding.colorTabContainer as LinearLayout).background =
            getDrawable(2131230978)
        previewBinding.colorTxtBtn
            .setTextColor(
                getColor(2131100553),
            )
        previewBinding.imageTxtBtn.setTextColor(
            getColor(2131099698),
        )
    }

    /**
     * In IMAGE_SELECT_MODE it opens the adjustment panel directly and moves to IMAGE_EDIT_MODE. In
     * any other mode it shows the tab list and photo view and leaves screenMode unchanged.
     */
    fun showImageTab() {
        val previewBinding = binding.editTabLayout as PreviewBinding
        (previewBinding.imageTabContainer as LinearLayout).isSelected = true
        (previewBinding.colorTabContainer as LinearLayout).isSelected = false
        (previewBinding.imageTabContainer as LinearLayout).background =
            getDrawable(2131230978)
        (previewBinding.colorTabContainer as LinearLayout).background =
            getDrawable(2131230979)
        previewBinding.colorTxtBtn.setTextColor(
            getColor(2131099698),
        )
        previewBinding.imageTxtBtn.setTextColor(
            getColor(2131100553),
        )
        if (screenMode == ScreenMode.IMAGE_SELECT_MODE) {
            hideViews(previewBinding.hiddenLayout, binding.previewLayout as FrameLayout)
            showViews(
                (binding.autoLayout as PreviewEditBinding).imageAdjustmentPanel,
                binding.previewBackgroundImageView as CustomImageView,
            )
            screenMode = ScreenMode.IMAGE_EDIT_MODE
        } else {
            hideViews(
                binding.previewLayout as FrameLayout,
                previewBinding.hiddenLayout1,
                (binding.autoLayout as PreviewEditBinding).imageAdjustmentPanel,
            )
            showViews(
                previewBinding.hiddenLayout,
                previewBinding.tabLayoutContainer as LinearLayout,
                binding.previewBackgroundImageView as CustomImageView,
            )
        }
    }

    /**
     * Handles only request code 1058. On success the returned path is checked and then loaded by a
     * worker; on cancel, with a photo already set, all adjustments are reset and the image tab is
     * shown again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1058 -> {
                if (resultCode == RESULT_OK) {
                    val returnedUri = Uri.parse(data?.getStringExtra("imagepath"))
                    // Only the bounds are decoded to check that the file is a readable image
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    // With inJustDecodeBounds, decodeFile returns no bitmap but fills outWidth and
                    // outHeight; a file that is not a decodable image leaves them at -1, and any
                    // exception also counts as invalid.
                    val isValidImage = try {
                        BitmapFactory.decodeFile(returnedUri?.path, options)
                        options.outWidth > 0 && options.outHeight > 0
                    } catch (e: Exception) {
                        false
                    }
                    if (!isValidImage) {
                        // A rejected file lets touches through again and keeps the current
                        // background.
                        onConnectionChanged(true)
                        return
                    }
                    // Touches are blocked before the worker starts; DispatchRunnable receives the
                    // URI and this activity.
                    onConnectionChanged(false)
                    Thread(
                        DispatchRunnable(
                            returnedUri,
                            this,
                            23,
                        ),
                    ).start()
                } else {
                    // resetAllAdjustments already sets zoom to 0, so the later
                    // resetImageAdjustments(true) finds zoom 0 and only resets rotation.
                    if (backgroundUri != null) {
                        resetAllAdjustments()
                        showImageTab()
                        resetImageAdjustments(true)
                        resetFilter()
                        resetColorAdjustments()
                    }
                }
            }
        }
    }

    /**
     * Back goes through the same confirmation as the discard button instead of closing the screen
     * at once.
     */
    override fun onBackPressed() {
        onDiscardButtonClick(binding.previewBackgroundImageView as CustomImageView)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The blur tools are released once a running blur has ended.
        if (::blurBuilder.isInitialized) {
            blurThread?.join()
            blurBuilder.blurScript.destroy()
            blurBuilder.renderScript.destroy()
        }
    }

    /**
     * When hasAdjustments reports edits, it asks through showPermissionDeniedDialog with
     * PreviewActions 4. Otherwise it runs action 0 behind the permission check, the same action
     * that onImageBackgroundClick and onReplaceImageClick use.
     */
    fun onBackgroundAdjustmentCancelClick(view: View) {
        if (hasAdjustments()) {
            showPermissionDeniedDialog(
                PreviewActions(this, 4),
            )
        } else {
            UiUtils.runWithPermissionCheck(this, PreviewActions(this, 0))
        }
    }

    /**
     * Unless screenMode is IMAGE_SELECT_MODE, showImageTab takes its tab-list branch and hides the
     * adjustment panel while keeping the edits.
     */
    fun onBackgroundAdjustmentOkClick(view: View) {
        showImageTab()
    }

    fun onColorBackgroundClick(view: View) {
        // Does nothing while the color tab is already selected.
        if (!((binding.editTabLayout as PreviewBinding).colorTabContainer as LinearLayout).isSelected) {
            isImageBackground = false
            showColorTab()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Looks up a child view; a missing one aborts with its resource name
        fun <T : View> requireView(parent: View, id: Int): T =
            ViewFinder.findChildViewById<T>(id, parent)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + parent.resources.getResourceName(id),
                )

        // Inflated with no parent. Each requireView below either returns its view or throws, so
        // the screen never continues with a missing view; lookups whose results are discarded
        // still check that the layout contains those views.
        val view = layoutInflater.inflate(2131558455, null, false)
        val backgroundLayout = requireView<ConstraintLayout>(view, 2131362309)
        requireView<Guideline>(view, 2131362312)
        requireView<Guideline>(view, 2131362313)
        requireView<Guideline>(view, 2131362314)
        requireView<Guideline>(view, 2131362315)

        val colorBackgroundView = requireView<View>(view, 2131362468)
        requireView<LinearLayout>(colorBackgroundView, 2131361995)
        val colorSliderView = requireView<View>(colorBackgroundView, 2131361996)
        requireView<Button>(colorBackgroundView, 2131362038)
        requireView<Button>(colorBackgroundView, 2131362089)
        requireView<ImageView>(colorBackgroundView, 2131362101)
        val hueSeekBar = requireView<AppCompatSeekBar>(colorBackgroundView, 2131362465)
        requireView<LinearLayout>(colorBackgroundView, 2131362466)
        requireView<LinearLayout>(colorBackgroundView, 2131362467)
        val colorBackgroundRoot = colorBackgroundView as ConstraintLayout
        val colorSaturationSeekBar = requireView<AppCompatSeekBar>(colorBackgroundView, 2131362470)
        val colorValueSeekBar = requireView<AppCompatSeekBar>(colorBackgroundView, 2131362471)
        requireView<Guideline>(colorBackgroundView, 2131362493)
        requireView<Guideline>(colorBackgroundView, 2131362494)
        requireView<Guideline>(colorBackgroundView, 2131362514)
        requireView<LinearLayout>(colorBackgroundView, 2131362545)
        val colorPreviewView = requireView<View>(colorBackgroundView, 2131362546)
        requireView<LinearLayout>(colorBackgroundView, 2131362678)
        requireView<LinearLayout>(colorBackgroundView, 2131362924)
        // colorBackgroundRoot fills two separate slots of this binding.
        val colorBackgroundBinding = ColorBackgroundBinding(
            colorBackgroundRoot,
            colorSliderView,
            hueSeekBar,
            colorBackgroundRoot,
            colorSaturationSeekBar,
            colorValueSeekBar,
            colorPreviewView,
        )

        requireView<Guideline>(view, 2131362492)
        requireView<Guideline>(view, 2131362503)
        requireView<Guideline>(view, 2131362504)
        requireView<Guideline>(view, 2131362505)
        requireView<ConstraintLayout>(view, 2131362574)
        requireView<ConstraintLayout>(view, 2131362575)

        val editPanelView = requireView<View>(view, 2131362577)
        val editPanelRoot = editPanelView as ConstraintLayout
        requireView<LinearLayout>(editPanelView, 2131361970)
        val blurSeekBar = requireView<AppCompatSeekBar>(editPanelView, 2131361971)
        requireView<LinearLayout>(editPanelView, 2131361993)
        val brightnessView = requireView<View>(editPanelView, 2131361994)
        val brightnessSeekBar = requireView<AppCompatSeekBar>(editPanelView, 2131361997)
        requireView<Button>(editPanelView, 2131362037)
        requireView<Button>(editPanelView, 2131362088)
        requireView<LinearLayout>(editPanelView, 2131362236)
        val contrastSeekBar = requireView<AppCompatSeekBar>(editPanelView, 2131362237)
        val correctionsIcon = requireView<ImageView>(editPanelView, 2131362242)
        val correctionsLayout = requireView<LinearLayout>(editPanelView, 2131362243)
        val correctionsTab = requireView<LinearLayout>(editPanelView, 2131362245)
        val editIcon = requireView<ImageView>(editPanelView, 2131362331)
        val editContentLayout = requireView<LinearLayout>(editPanelView, 2131362333)
        val editControlsLayout = requireView<LinearLayout>(editPanelView, 2131362337)
        val editLayout = requireView<LinearLayout>(editPanelView, 2131362338)
        requireView<LinearLayout>(editPanelView, 2131362411)
        val rotationSeekBar = requireView<AppCompatSeekBar>(editPanelView, 2131362412)
        val filterIcon = requireView<ImageView>(editPanelView, 2131362428)
        val filterContentLayout = requireView<LinearLayout>(editPanelView, 2131362429)
        val filterTab = requireView<LinearLayout>(editPanelView, 2131362430)
        requireView<Guideline>(editPanelView, 2131362493)
        requireView<Guideline>(editPanelView, 2131362494)
        requireView<Guideline>(editPanelView, 2131362514)
        requireView<LinearLayout>(editPanelView, 2131362573)
        val autoFilterButton = requireView<ImageView>(editPanelView, 2131362579)
        val autoFilterIndicator = requireView<ImageView>(editPanelView, 2131362580)
        val monoFilterButton = requireView<ImageView>(editPanelView, 2131362581)
        val monoFilterIndicator = requireView<ImageView>(editPanelView, 2131362582)
        val noneFilterButton = requireView<ImageView>(editPanelView, 2131362583)
        val noneFilterIndicator = requireView<ImageView>(editPanelView, 2131362584)
        val sepiaFilterButton = requireView<ImageView>(editPanelView, 2131362585)
        val sepiaFilterIndicator = requireView<ImageView>(editPanelView, 2131362586)
        requireView<LinearLayout>(editPanelView, 2131362672)
        val resetIconView = requireView<ImageView>(editPanelView, 2131362900)
        val rotateIconView = requireView<ImageView>(editPanelView, 2131362913)
        requireView<LinearLayout>(editPanelView, 2131362917)
        val saturationSeekBar = requireView<AppCompatSeekBar>(editPanelView, 2131362918)
        requireView<LinearLayout>(editPanelView, 2131362922)
        val sliderView = requireView<View>(editPanelView, 2131362923)
        val zoomSeekBar = requireView<AppCompatSeekBar>(editPanelView, 2131362925)
        val correctionText = requireView<TextView>(editPanelView, 2131363097)
        val editText = requireView<TextView>(editPanelView, 2131363098)
        val filterText = requireView<TextView>(editPanelView, 2131363100)
        requireView<TextView>(editPanelView, 2131363136)
        requireView<TextView>(editPanelView, 2131363137)
        requireView<TextView>(editPanelView, 2131363138)
        requireView<TextView>(editPanelView, 2131363139)
        // editPanelRoot fills the first two slots; the rest are passed in the order the binding
        // declares them.
        val editBinding = PreviewEditBinding(
            editPanelRoot,
            editPanelRoot,
            blurSeekBar,
            brightnessView,
            brightnessSeekBar,
            contrastSeekBar,
            correctionsIcon,
            correctionsLayout,
            correctionsTab,
            editIcon,
            editContentLayout,
            editControlsLayout,
            editLayout,
            rotationSeekBar,
            filterIcon,
            filterContentLayout,
            filterTab,
            autoFilterButton,
            autoFilterIndicator,
            monoFilterButton,
            monoFilterIndicator,
            noneFilterButton,
            noneFilterIndicator,
            sepiaFilterButton,
            sepiaFilterIndicator,
            resetIconView,
            rotateIconView,
            saturationSeekBar,
            sliderView,
            zoomSeekBar,
            correctionText,
            editText,
            filterText,
        )

        val previewContainer = requireView<ConstraintLayout>(view, 2131362597)

        val tabPanelView = requireView<View>(view, 2131362677)
        requireView<ConstraintLayout>(tabPanelView, 2131361959)
        requireView<Button>(tabPanelView, 2131362059)
        requireView<Button>(tabPanelView, 2131362073)
        requireView<Button>(tabPanelView, 2131362074)
        requireView<Guideline>(tabPanelView, 2131362076)
        requireView<Guideline>(tabPanelView, 2131362077)
        val choosePhotoLayout = requireView<LinearLayout>(tabPanelView, 2131362078)
        requireView<Button>(tabPanelView, 2131362109)
        requireView<LinearLayout>(tabPanelView, 2131362141)
        val tabPanelRoot = tabPanelView as ConstraintLayout
        val colorListLayout = requireView<ConstraintLayout>(tabPanelView, 2131362211)
        val colorTabLayout = requireView<LinearLayout>(tabPanelView, 2131362212)
        val colorsRecyclerView = requireView<RecyclerView>(tabPanelView, 2131362214)
        requireView<ConstraintLayout>(tabPanelView, 2131362576)
        val imageTabLayout = requireView<LinearLayout>(tabPanelView, 2131362595)
        requireView<ImageView>(tabPanelView, 2131362604)
        requireView<ImageView>(tabPanelView, 2131362605)
        requireView<Guideline>(tabPanelView, 2131362758)
        requireView<Guideline>(tabPanelView, 2131362759)
        val tabDivider = requireView<View>(tabPanelView, 2131363009)
        val colorText = requireView<TextView>(tabPanelView, 2131363093)
        val imageText = requireView<TextView>(tabPanelView, 2131363095)
        // tabPanelRoot fills two separate slots of this binding.
        val tabBinding = PreviewBinding(
            tabPanelRoot,
            choosePhotoLayout,
            tabPanelRoot,
            colorListLayout,
            colorTabLayout,
            colorsRecyclerView,
            imageTabLayout,
            tabDivider,
            colorText,
            imageText,
        )

        val progressBar = requireView<ProgressBar>(view, 2131362706)
        val previewLayout = requireView<FrameLayout>(view, 2131362857)
        val previewBackgroundImageView = requireView<CustomImageView>(view, 2131362858)
        val previewCardView = requireView<WeldevikCardView>(view, 2131362861)
        binding = PreviewSaveToGalleryBinding(
            view as ConstraintLayout,
            backgroundLayout,
            colorBackgroundBinding,
            editBinding,
            previewContainer,
            tabBinding,
            progressBar,
            previewLayout,
            previewBackgroundImageView,
            previewCardView,
        )

        setContentView(binding.root as ConstraintLayout)
        setStatusBarColorRes(2131100480)
        setTitleRes(2131951962)
        // The safe cast gives null when the extra is missing or of another type, and that turns
        // off the analytics after saving.
        val serializableExtra = intent.getSerializableExtra("inboxEntity")
        inboxEntity = serializableExtra as? InboxEntity

        // Must exist before any blur, because applyBlur reads it without a check.
        blurBuilder = ImageFrame(this)

        val stringExtra = intent.getStringExtra("PreviewImagePath")
        previewImagePath = stringExtra
        val imageView = ImageView(this, null)
        (binding.previewCardView as WeldevikCardView).addImageView(imageView)
        try {
            // toString() turns a missing extra into the text "null"; the boolean extra defaults to
            // false when absent.
            val dispatcher = Dispatcher(this, stringExtra.toString(), 13)
            weldevikImageBitmap = dispatcher.loadWeldevikBitmap(intent.getBooleanExtra("isFromNetworkPrint", false))

            // Shows the same path in the card's image view while skipping Glide's disk cache.
            Glide.with(this)
                .load(Uri.parse(stringExtra).path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
        } catch (e: Exception) {
            // On failure the screen still opens. weldevikImageBitmap stays null, and saving then
            // logs an error instead.
            WeldevikUtils.reportError(
                2506,
                "PreviewSaveToGalleryActivity: error parsing image uri. ${e.message}",
            )
        }

        a_2.i(
            (binding.editTabLayout as PreviewBinding).colorsRecyclerView as RecyclerView,
            PreviewActions(this, 8),
        )
        // The screen opens on the color tab, matching the initial COLOR_SELECT_MODE.
        showColorTab()
        // Each slider gets an ArrowClickListener with its own index from 0 to 8. Blur and zoom
        // also get a second action; the blur slider's is PreviewActions 2, the same action
        // applyBlurRadius posts.
        setSeekBarListener(
            (binding.autoLayout as PreviewEditBinding).brightnessSlider,
            ArrowClickListener(this, 1),
            null,
        )
        setSeekBarListener(
            (binding.autoLayout as PreviewEditBinding)
                .contrastSlider,
            ArrowClickListener(this, 2),
            null,
        )
        setSeekBarListener(
            (binding.autoLayout as PreviewEditBinding).saturationSlider,
            ArrowClickListener(this, 3),
            null,
        )
        setSeekBarListener(
            (binding.autoLayout as PreviewEditBinding).blurSlider,
            ArrowClickListener(this, 4),
            PreviewActions(this, 2),
        )
        setSeekBarListener(
            (binding.colorBackgroundViews as ColorBackgroundBinding).hueBar as AppCompatSeekBar,
            ArrowClickListener(this, 5),
            null,
        )
        setSeekBarListener(
            (binding.colorBackgroundViews as ColorBackgroundBinding).saturationBar as AppCompatSeekBar,
            ArrowClickListener(this, 6),
            null,
        )
        setSeekBarListener(
            (binding.colorBackgroundViews as ColorBackgroundBinding).valueBar as AppCompatSeekBar,
            ArrowClickListener(this, 7),
            null,
        )
        setSeekBarListener(
            (binding.autoLayout as PreviewEditBinding).rotateSlider,
            ArrowClickListener(this, 8),
            null,
        )
        setSeekBarListener(
            (binding.autoLayout as PreviewEditBinding).sliderZoom,
            ArrowClickListener(this, 0),
            PreviewActions(this, 1),
        )
    }

    companion object {
        /** Read by callers to make sure the class is loaded before they use it. */
        @JvmField
        val clinitTrigger = 0

        /**
         * Sets the three color sliders, each value defaulting to the matching property so callers
         * can override just hue or hue and saturation. Floats are truncated by toInt: saturation
         * 99.6 puts the slider at 99.
         */
        @JvmStatic
        fun setSeekBarsFromProperties(
            properties: BgColorProperties,
            activity: PreviewSaveToGalleryActivity,
            hue: Float = properties.colorHue,
            saturation: Float = properties.colorSaturation,
            brightness: Float = properties.colorBrightness,
        ) {
            ((activity.binding.colorBackgroundViews as ColorBackgroundBinding).hueBar as AppCompatSeekBar)
                .progress = hue.toInt()
            ((activity.binding.colorBackgroundViews as ColorBackgroundBinding).saturationBar as AppCompatSeekBar)
                .progress = saturation.toInt()
            ((activity.binding.colorBackgroundViews as ColorBackgroundBinding).valueBar as AppCompatSeekBar)
                .progress = brightness.toInt()
        }

        @JvmStatic
        fun enableViews(vararg views: View) {
            for (view in views) {
                view.isEnabled = true
            }
        }

        /**
         * Applies an auto-filter image that already exists: marks the button, hides the progress
         * bar shown by filterAutoClick and reloads. filterType is set to AUTO before
         * refreshPreview, which needs it to decode from autoFilterUri.
         */
        @JvmStatic
        fun applyAutoFilter(activity: PreviewSaveToGalleryActivity, view: View) {
            activity.selectToolButton(view)
            val filter = FilterMode.AUTO
            activity.currentFilterMatrix = DialogUtils.getFilterMatrix(filter)
            (activity.binding.previewBackgroundImageView as CustomImageView).setFilter(activity.currentFilterMatrix)
            activity.filterType = filter
            (activity.binding.progressbar as ProgressBar).visibility = View.GONE
            activity.refreshPreview()
        }

        @JvmStatic
        fun hideViews(vararg views: View) {
            for (view in views) {
                view.visibility = View.GONE
            }
        }

        /**
         * Writes the bitmap as a PNG into the external cache, then copies it into a subfolder of
         * Pictures: through a pending MediaStore entry from API 29, as a plain file copy before
         * that. The outcome goes to CallbackAction 2 as true or false, except on older versions
         * when the target exists and a confirmation dialog takes over.
         */
        @JvmStatic
        fun saveFinalBitmapToGallery(activity: PreviewSaveToGalleryActivity, bitmap: Bitmap) {
            val imageFormat = ImageFormat.PNG
            val cacheDirPath = activity.externalCacheDir?.absolutePath
            // externalCacheDir can be null when that storage is unavailable; nothing is saved
            // then.
            if (cacheDirPath == null) {
                Logger.logError("saveFinalBitmapToGallery : externalCacheDir?.absolutePath  is not available")
                return
            }
            // result is null only when previewImagePath is null or the cache write gave no path;
            // the other branches end in Unit, so only those two cases log below.
            val result = activity.previewImagePath?.let { imagePath ->
                val path = DialogUtils.saveBitmapToFile(bitmap, File(cacheDirPath), "${UUID.randomUUID()}.png").path
                if (path == null) {
                    null
                } else {
                    // The saved name comes from the preview path's base name: "/a/photo.jpg" gives
                    // "photo".
                    val fileName = File(imagePath).nameWithoutExtension
                    val gallerySaver = GallerySaver(activity, path, fileName, imageFormat, ".png")
                    val onSaved = CallbackAction(activity, 2)
                    // Seconds since the epoch are appended for the rename case: with
                    // currentTimeMillis 1234567, "photo" becomes "photo1234.png".
                    val newFileName = fileName + (System.currentTimeMillis() / 1000).toString() + ".png"
                    if (Build.VERSION.SDK_INT >= 29) {
                        val destinationDirectoryPath = Environment.DIRECTORY_PICTURES + "/SQUARE Link/"
                        val file = File(path)
                        val mimeType = "image/png"
                        // Inserts a pending MediaStore entry, writes the file into it, then publishes it
                        val savedPath: String? = try {
                            if (mimeType == "image/jpeg") {
                                DialogUtils.prepareJpegFile(activity, file.absolutePath)
                            }
                            // Raw MediaStore column names: relative_path places the entry under
                            // Pictures, and is_pending keeps it hidden from other apps until the
                            // write finishes.
                            val values = ContentValues()
                            values.put("mime_type", mimeType)
                            values.put("_display_name", fileName)
                            values.put("relative_path", destinationDirectoryPath)
                            values.put("title", activity.getString(2131951668))
                            values.put("date_added", System.currentTimeMillis())
                            values.put("datetaken", System.currentTimeMillis())
                            values.put("is_pending", true)
                            val uri = activity.contentResolver
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                            // A failed insert gives a null URI and counts as a failed save.
                            if (uri == null) {
                                null
                            } else {
                                // use closes the descriptor afterwards; a null descriptor also
                                // counts as a failed save.
                                activity.contentResolver.openFileDescriptor(uri, "w", null).use { descriptor ->
                                    if (descriptor == null) {
                                        null
                                    } else {
                                        val stream = FileOutputStream(descriptor.fileDescriptor)
                                        stream.write(file.readBytes())
                                        stream.close()
                                        // Clearing is_pending through update publishes the
                                        // finished entry.
                                        values.put("is_pending", false)
                                        activity.contentResolver.update(uri, values, null, null)
                                        MediaScannerConnection.scanFile(
                                            activity,
                                            arrayOf(destinationDirectoryPath),
                                            null,
                                            null,
                                        )
                                        // Only null against non-null matters below, so the cache
                                        // file path serves as the success marker.
                                        file.absolutePath
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        if (savedPath != null) {
                            onSaved.invoke(true)
                        } else {
                            onSaved.invoke(false)
                        }
                    } else {
                        // Before API 29 the target is a file named base name plus ".png" inside
                        // the same Pictures subfolder.
                        val file = File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                .absolutePath + "/SQUARE Link/" + fileName + ".png",
                        )
                        if (file.isFile) {
                            // A file with this name already exists; the dialog decides whether to save under a new name
                            val renameSaveAction = RenameSaveAction(gallerySaver, 5, newFileName, onSaved)
                            // The dialog's callback carries a RenameSaveAction built with the
                            // timestamped newFileName and onSaved.
                            DialogUtils.showConfirmDialog(activity, null, CallbackAction(renameSaveAction, 9), 6)
                        } else {
                            var savedPath: String? = null
                            try {
                                // Overwrite is false, so copyTo throws if the destination exists;
                                // any exception leaves savedPath null and reports failure.
                                File(path).copyTo(file, false, 8192)
                                MediaScannerConnection.scanFile(activity, arrayOf(file.absolutePath), null, null)
                                savedPath = file.absolutePath
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (savedPath != null) {
                                onSaved.invoke(true)
                            } else {
                                onSaved.invoke(false)
                            }
                        }
                    }
                    Unit
                }
            }
            if (result == null) {
                Logger.logError("saveFinalBitmapToGallery :  printGalleryEntity?.imagePath  is not available")
            }
        }

        /**
         * Wraps both functions in one SeekBarCallbacks and installs it, replacing any earlier
         * listener, since a SeekBar holds only one.
         */
        @JvmStatic
        fun setSeekBarListener(
            seekBar: SeekBar,
            progressChanged: ((Int, Boolean) -> Unit)?,
            action: (() -> Unit)?,
        ) {
            seekBar.setOnSeekBarChangeListener(
                SeekBarCallbacks(
                    progressChanged,
                    action,
                ),
            )
        }

        @JvmStatic
        fun showViews(vararg views: View) {
            for (view in views) {
                view.visibility = View.VISIBLE
            }
        }
    }

    fun onDiscardButtonClick(view: View) {
        // In color modes, a white background with no photo chosen closes the screen without
        // asking; any other color state asks through PreviewActions 6, and image modes ask through
        // PreviewActions 7.
        if (screenMode == ScreenMode.COLOR_EDIT_MODE || screenMode == ScreenMode.COLOR_SELECT_MODE) {
            if (backgroundColorProperties.selectedColorName == "white" && backgroundUri == null) {
                finish()
            } else {
                showPermissionDeniedDialog(
                    PreviewActions(this, 6),
                )
            }
        } else {
            showPermissionDeniedDialog(
                PreviewActions(this, 7),
            )
        }
    }

    fun onGradientColorEditCancelClick(view: View) {
        // Hides the HSB editor and reverts the preview and sliders to the last committed color,
        // dropping any color previewed since.
        hideViews((binding.colorBackgroundViews as ColorBackgroundBinding).mcLayout as ConstraintLayout)
        (binding.editTabLayout as PreviewBinding).hiddenLayout.visibility = View.VISIBLE
        setBackgroundColorAndSliders(backgroundColorProperties.currentBgColorWithHSB)
    }

    fun onGradientColorEditOkClick(view: View) {
        // Commits the slider color to currentBgColorWithHSB before closing the editor, so a later
        // cancel returns to this color.
        applyHsbColor(true)
        hideViews((binding.colorBackgroundViews as ColorBackgroundBinding).mcLayout as ConstraintLayout)
        (binding.editTabLayout as PreviewBinding).hiddenLayout.visibility = View.VISIBLE
    }

    /**
     * Puts the committed color and the sliders back to originalBgColor but leaves the editor open.
     */
    fun onGradientEditResetClick(view: View) {
        backgroundColorProperties.currentBgColorWithHSB = backgroundColorProperties.originalBgColor
        setBackgroundColorAndSliders(backgroundColorProperties.originalBgColor)
    }

    /**
     * Opens the adjustment panel over the photo and moves to IMAGE_EDIT_MODE.
     */
    fun onImageAdjustmentClick(view: View) {
        hideViews((binding.editTabLayout as PreviewBinding).hiddenLayout, binding.previewLayout as FrameLayout)
        showViews(
            (binding.autoLayout as PreviewEditBinding).imageAdjustmentPanel,
            binding.previewBackgroundImageView as CustomImageView,
        )
        screenMode = ScreenMode.IMAGE_EDIT_MODE
    }

    fun onImageBackgroundClick(view: View) {
        // Ignored while the image tab is already selected. With a photo already set, or in
        // IMAGE_SELECT_MODE, it shows the image tab; otherwise it runs action 0 behind the
        // permission check.
        if (!((binding.editTabLayout as PreviewBinding).imageTabContainer as LinearLayout).isSelected) {
            if (screenMode == ScreenMode.IMAGE_SELECT_MODE || backgroundUri != null) {
                isImageBackground = true
                showImageTab()
            } else {
                UiUtils.runWithPermissionCheck(
                    this,
                    PreviewActions(this, 0),
                )
            }
        }
    }

    fun onImageCorrectionResetClick(view: View) {
        // The FILTER branch does nothing; filters are reset only through resetFilter.
        when (editMode) {
            EditMode.SCALE_ROTATE_EDIT -> {
                resetImageAdjustments(true)
            }

            EditMode.COLOR_BLUR_CORRECTION -> {
                resetColorAdjustments()
            }

            EditMode.FILTER -> {
            }
        }
    }

    fun onReplaceImageClick(view: View) {
        // Asks before replacing when there are edits or a photo is already set; otherwise it runs
        // action 0 behind the permission check directly.
        if (hasAdjustments() || backgroundUri != null) {
            showPermissionDeniedDialog(
                PreviewActions(
                    this,
                    5,
                ),
            )
        } else {
            UiUtils.runWithPermissionCheck(this, PreviewActions(this, 0))
        }
    }

    fun onRotateImageBy90DegreeClick(view: View) {
        val progress = (binding.autoLayout as PreviewEditBinding).rotateSlider.getProgress()
        // Steps to the next quarter turn: 25 -> 50 -> 75 -> 100 -> 25
        val rotateBy =
            when {
                // progress 60 becomes 75, 99 becomes 100, and 100 or anything below 25 becomes 25.
                // The slider is moved too, so hasAdjustments sees the rotation.
                progress in 25 until 50 -> 50
                progress in 50 until 75 -> 75
                progress in 75 until 100 -> 100
                else -> 25
            }
        (binding.previewBackgroundImageView as CustomImageView).rotateTo(rotateBy, true)
        (binding.autoLayout as PreviewEditBinding).rotateSlider.setProgress(rotateBy)
    }

    fun onSaveToGalleryButtonClick(view: View) {
        // Returns early when isClickAllowed(2000) is false, which damps repeated taps.
        if (!isClickAllowed(2000)) return
        val originalBitmap: Bitmap? = weldevikImageBitmap
        val backgroundProperties = backgroundColorProperties
        if (originalBitmap != null) {
            // In color modes the print is composed over the committed HSB color and saved at once;
            // onConnectionChanged(true) first clears the no-touch flag.
            if (screenMode != ScreenMode.IMAGE_EDIT_MODE && screenMode != ScreenMode.IMAGE_SELECT_MODE) {
                val colorBackgroundBitmap = DialogUtils.createBitmapWithBackground(
                    originalBitmap,
                    backgroundProperties.currentBgColorWithHSB,
                    originalBitmap,
                )
                onConnectionChanged(true)
                saveFinalBitmapToGallery(this, colorBackgroundBitmap)
            } else {
                // In image modes the photo view is drawn to a bitmap and cropAndSave continues
                // through CardImageListener, which also receives the original print bitmap.
                val croppedBitmap = WeldevikUtils.drawToBitmap(binding.previewBackgroundImageView as CustomImageView)
                (binding.previewBackgroundImageView as CustomImageView).cropAndSave(
                    CardImageListener(
                        croppedBitmap,
                        4,
                        originalBitmap,
                        this,
                    ),
                    true,
                    false,
                )
            }
        } else {
            Logger.logError("saveEditedImageToGallery : weldevikImageBitmap is not available ")
            onConnectionChanged(true)
        }
        // Analytics below run whether or not a save was started.
        val filterName = when (filterType) {
            FilterMode.NONE -> "none"
            FilterMode.MONOCHROME -> "monochrome"
            FilterMode.SEPIA -> "sepia"
            FilterMode.AUTO -> "auto"
        }
        inboxEntity?.let { entity ->
            val analyticsHelper = ColorResultStore.getAnalyticsManager()
            val serverUid = entity.serverUid
            var userType = ""
            // reactionStatus 0 is reported as the sender; any other value as the recipient.
            when (entity.reactionStatus) {
                0 -> userType = "sender"
                else -> {
                    userType = "recipient "
                }
            }
            val reactionCount = entity.reactionCount
            val backgroundType = if (isImageBackground) "image" else "color"
            val backgroundColor =
                if (isImageBackground) {
                    ""
                } else {
                    backgroundProperties.selectedColorName
                }
            // Firebase logging happens only when the analytics manager is enabled; the second
            // tracker below logs in every case.
            if (analyticsHelper.isEnabled) {
                val firebaseLogger = FirebaseEventProvider.getFirebaseLogger()
                val bundle = com.google.android.gms.internal.mlkit_vision_text_common.a_2.f(
                    "nw_message_id",
                    serverUid,
                    "user_type",
                    userType,
                )
                bundle.putInt("reaction_count", reactionCount)
                bundle.putString("background_type", backgroundType)
                // A color background with a color name logs that name; otherwise the filter name
                // is logged instead.
                if (backgroundColor.length > 0) {
                    bundle.putString("background_color", backgroundColor)
                } else {
                    bundle.putString("background_image_filter", filterName)
                }
                firebaseLogger.logEvent(AnalyticsEvent.NETWORK_PRINT_DOWNLOAD, bundle)
            }
            val eventTracker = com.bumptech.glide.d_2.m()
            val eventParams = com.google.android.gms.internal.mlkit_vision_text_common.a_2.l(
                "nw_message_id",
                serverUid,
                "user_type",
                userType,
            )
            eventParams.put(reactionCount, "reaction_count")
            eventParams.put(backgroundType, "background_type")
            if (backgroundColor.length > 0) {
                eventParams.put(backgroundColor, "background_color")
            } else {
                eventParams.put(filterName, "background_image_filter")
            }
            eventTracker.logEvent(AnalyticsEvent.NETWORK_PRINT_DOWNLOAD, eventParams)
        }
    }
}
