/*
 * Shows a chosen image in a full-screen crop screen and routes the crop controls to a shared tool
 * listener. The image location arrives as an intent extra; a bounds-only decode checks it first,
 * and the screen closes if the decode fails. With autoscale on, the image is shrunk to fit 2048 x
 * 2048, saved as a temporary PNG and loaded into the uCrop-based view with a hidden square frame.
 * Otherwise it is subsampled and shown in the custom crop view. In modify mode both paths start
 * from a matrix rebuilt from ImageUtils.matrixValues, and the four buttons get EditToolListener
 * instances that differ only by code.
 */
package jp.co.elsadex.fontgenic.wideIntegration.imagepicker

import jp.co.elsadex.fontgenic.wideIntegration.R
import app.dialog2.ImageUtils
import app.editimage.EditToolListener
import app.textedit.layout.LayoutActionListener
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.UCropView
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import jp.co.elsadex.fontgenic.wideIntegration.components.CustomCropView
import jp.co.elsadex.fontgenic.wideIntegration.components.UCropImageView

class EditImageActivityFontgenic : AppCompatActivity() {

    // Member variables //
    var autoScaleEnabled = false
    /**
     * When true, the crop view starts from the matrix stored in ImageUtils.matrixValues instead of
     * a fresh one.
     */
    var modifyCropMode   = false

    // Debounce //
    var isBusy: Boolean = false

    /**
     * Holds only views that were found; a null lookup is not stored, so it is tried again on the
     * next call.
     */
    private val viewCache = HashMap<Int, View>()

    /** A view of the screen, looked up once. */
    fun findCachedViewById(id: Int): View? = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

    // Ignore the back button while an edit is being processed
    override fun onBackPressed() {
        // Nothing in this class sets isBusy; it is a public flag, and while it is true Back does
        // nothing.
        if (isBusy) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before any content is added, so this
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        window?.decorView?.apply {
            this.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        setContentView(R.layout.activity_image_edit)

        // The progress bar starts hidden.
        findViewById<ProgressBar>(R.id.progress_bar).apply {
            this.visibility = View.GONE
        }

        val imageUri  = Uri.parse(intent?.getStringExtra("image_uri"))

        intent?.let {
            autoScaleEnabled = it.getBooleanExtra("image_autoscale_enabled", false)
            modifyCropMode   = it.getBooleanExtra("image_is_modify_crop_mode", false)
        }

        // Testing Image Size
        val imageOptions = BitmapFactory.Options().apply {
            this.inJustDecodeBounds = true
        }

        // With inJustDecodeBounds set, only the size is read into imageOptions and no pixels are
        // allocated.
        BitmapFactory.decodeFile(imageUri?.path, imageOptions)
        val imageHeight  = imageOptions.outHeight
        val imageWidth   = imageOptions.outWidth

        // BitmapFactory sets both dimensions to -1 when it cannot decode the file, so a negative
        // value marks an unreadable image.
        val checkLessOne = (imageWidth < 0 || imageHeight < 0)
        // Built before the branch so the same starting matrix goes to whichever crop view is
        // shown; it is null outside modify mode.
        val oldTransform = if (modifyCropMode)
            { Matrix() .apply { this.setValues(ImageUtils.matrixValues) } }
        else
            { null }

        // The toast is shown and finish() is called, and no view or button is set up.
        if (checkLessOne) {
            Toast.makeText(this, "Invalid Image", Toast.LENGTH_SHORT).show()
            this.finish()
        } else {
            // Switch view for autoscale function
            when (autoScaleEnabled) {
                true -> {
                    findViewById<CustomCropView>(R.id.custom_crop_view).apply {
                        this.visibility = View.GONE
                    }

                    // Decode the image, scaled down to fit in 2048 x 2048 when it is larger
                    val filePath = imageUri?.path!!
                    val options = BitmapFactory.Options().apply {
                        this.inJustDecodeBounds = true
                    }
                    BitmapFactory.decodeFile(filePath, options)
                    options.inJustDecodeBounds = false
                    // Images within 2048 on both sides are decoded as is; for example a 4096 x
                    // 3072 image gets scale min(2048/4096, 2048/3072) = 0.5 from the CENTER fit
                    // and becomes 2048 x 1536, keeping its aspect ratio.
                    val scaledBitmap = if (options.outWidth <= 2048 && options.outHeight <= 2048) {
                        BitmapFactory.decodeFile(filePath, options)
                    } else {
                        val targetBmp: Bitmap = BitmapFactory.decodeFile(filePath, options)
                        val maxSize = 2048f
                        val matrix = Matrix()
                        matrix.setRectToRect(
                            RectF(0f, 0f, targetBmp.width.toFloat(), targetBmp.height.toFloat()),
                            RectF(0f, 0f, maxSize, maxSize),
                            Matrix.ScaleToFit.CENTER
                        )
                        Bitmap.createBitmap(targetBmp, 0, 0, targetBmp.width, targetBmp.height, matrix, true)
                    }
                    // EXIF rotation is applied after scaling, so the limit is checked against the
                    // stored, unrotated size.
                    val bitmap = ImageUtils.applyExifOrientation(filePath, scaledBitmap)

                    val uCropImageView = findViewById<UCropImageView>(R.id.u_crop_image_view)
                    // The prepared bitmap goes to a file because the uCrop view reads its input
                    // from a URI.
                    val tempUri = ImageUtils.saveBitmap(bitmap, ImageUtils.getTempDir(this), "temp.png")
                    uCropImageView.transformMatrix = oldTransform
                    uCropImageView.sourceUri = tempUri
                    // Incremented before the output name is built, so each load writes to a new
                    // tempUCROPn.png.
                    uCropImageView.imageCount++

                    // Output file for the crop result
                    val tempDir = File("${uCropImageView.context.filesDir.absolutePath}${File.separator}.Temp")
                    // mkdirs creates the hidden .Temp folder under app storage before the output
                    // URI points into it.
                    if (!tempDir.exists()) {
                        tempDir.mkdirs()
                    }
                    uCropImageView.currentUri = Uri.fromFile(File(tempDir, "tempUCROP${uCropImageView.imageCount}.png"))
                    // Child views are cleared and rebuilt so that cropView reflects the source and
                    // output URIs just set.
                    uCropImageView.removeAllViews()
                    uCropImageView.initView()

                    val uCropView: UCropView? = uCropImageView.cropView
                    if (uCropView != null) {
                        val overlayView: OverlayView = uCropView.overlayView
                        // A 1:1 ratio with no frame, no grid and an invisible overlay gives a
                        // square crop that the user cannot see as a box.
                        overlayView.setTargetAspectRatio(1f)
                        overlayView.setCropFrameStrokeWidth(0)
                        overlayView.setPadding(0, 0, 0, 0)
                        overlayView.setShowCropFrame(false)
                        overlayView.setShowCropGrid(false)
                        overlayView.visibility = View.INVISIBLE

                        val cropImageView: GestureCropImageView = uCropView.cropImageView
                        // The wrapper's transform listener and square ratio go onto the inner
                        // GestureCropImageView, which then loads the input and stores the output
                        // URI for its crop.
                        cropImageView.setTransformImageListener(uCropImageView.transformImageListener)
                        cropImageView.setTargetAspectRatio(1f)
                        val inputUri = uCropImageView.sourceUri
                        if (inputUri != null) {
                            cropImageView.setImageUri(inputUri, uCropImageView.currentUri)
                        }
                        uCropView.visibility = View.VISIBLE
                    }

                    findViewById<UCropImageView>(R.id.u_crop_image_view).apply {
                        this.visibility = View.VISIBLE
                    }
                }
                // Without autoscale, the image is decoded at reduced size and handed to the custom
                // crop view as a bitmap.
                false -> {
                    // Load uri and crop
                    val customCropView = findViewById<CustomCropView>(R.id.custom_crop_view)
                    val filePath = imageUri?.path!!
                    val options = BitmapFactory.Options().apply {
                        this.inJustDecodeBounds = true
                    }
                    BitmapFactory.decodeFile(filePath, options)
                    val height = options.outHeight
                    val width  = options.outWidth

                    // Largest power-of-two sample size that keeps the image at least 2048 x 1024
                    var sampleSize: Int
                    if (height <= 2048 && width <= 1024) {
                        sampleSize = 1
                    } else {
                        val halfHeight = height / 2
                        val halfWidth  = width / 2
                        sampleSize = 1
                        // For example an 8192 x 4096 image has halves 4096 x 2048; the loop goes 1
                        // to 2 to 4, stops at 8 since 1024 < 2048, and decodes at 2048 x 1024.
                        while (halfHeight / sampleSize >= 2048 && halfWidth / sampleSize >= 1024) {
                            sampleSize *= 2
                        }
                    }
                    // A sample size of 1 is raised to 2 when either side is at least 3072, e.g.
                    // 1000 x 3200 is decoded at half size even though the loop stopped at once.
                    options.inSampleSize = if (sampleSize == 1 && (height >= 3072 || width >= 3072)) 2 else sampleSize
                    options.inJustDecodeBounds = false
                    val bitmap = ImageUtils.applyExifOrientation(filePath, BitmapFactory.decodeFile(filePath, options))

                    // The layout listener is added before the bitmap is set, so it is in place for
                    // the layout that setImageBitmap triggers.
                    customCropView.cropView.viewTreeObserver.addOnGlobalLayoutListener(
                        LayoutActionListener(customCropView, 4)
                    )
                    customCropView.cropView.setImageBitmap(bitmap)
                    customCropView.transformMatrix = oldTransform
                }
            }

            // Each button gets its own EditToolListener, told apart only by the code: 0 done, 1
            // rotate left, 2 rotate right, 3 confirm.
            findViewById<ImageButton>(R.id.fontgenic_crop_done).setOnClickListener(
                EditToolListener(this, 0)
            )

            findViewById<ImageButton>(R.id.fontgenic_crop_rotate_left).setOnClickListener(
                EditToolListener(this, 1)
            )

            findViewById<ImageButton>(R.id.fontgenic_crop_rotate_right).setOnClickListener(
                EditToolListener(this, 2)
            )

            findViewById<ImageButton>(R.id.btn_crop_confirm).setOnClickListener(
                EditToolListener(this, 3)
            )
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        when {
            // Applies the same immersive full-screen flags as onCreate each time the window
            // regains focus.
            hasFocus -> window?.decorView?.apply {
                this.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }
    }
}
