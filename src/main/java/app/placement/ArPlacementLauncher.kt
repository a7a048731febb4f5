package app.placement

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import app.ar.QrPosition
import app.image.LoadImageCoroutine
import app.overlay.IconItem
import app.overlay.SelectionCallback
import app.print.BaseScreenActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * An AR placement image request; [status] names who asked (4 the scanner's image node, 11 the
 * editor's static preview). Kind 10 is the AR editor's icon-layer callback: that layer only holds
 * the frame, so its selection and resize events need nothing.
 */
class ArPlacementLauncher(val status: Int) : SelectionCallback {

    override fun onFgIconSelected(iconContainer: IconItem) {}

    override fun showConfirmDialog(deletedView: View) {}

    override fun onEditorDismissed() {}

    override fun updateSeekBarFromWidth(root: View) {}

    override fun syncRotationSeekBar(root: View) {}

    companion object {
        /** The stored QR position (its ordinal), or null for a value no position has. */
        @JvmStatic
        fun fromValue(value: Int): QrPosition? = QrPosition.values().getOrNull(value)

        /**
         * Decodes an image (animated GIF/WebP included, from API 28) scaled by [ratio]; below API
         * 28 only the first frame, as a bitmap in [config].
         */
        @JvmStatic
        fun decodeDrawable(context: Context, stream: InputStream, ratio: Float, config: Bitmap.Config): Drawable? {
            val bytes = stream.use { it.readBytes() }
            if (Build.VERSION.SDK_INT >= 28) {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes))) { decoder, info, _ ->
                    decoder.setTargetSize(
                        Math.max(1, (info.size.width * ratio).toInt()),
                        Math.max(1, (info.size.height * ratio).toInt())
                    )
                }
            }
            val options = BitmapFactory.Options()
            options.inPreferredConfig = config
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: return null
            val scaled = Bitmap.createScaledBitmap(
                bitmap,
                Math.max(1, (bitmap.width * ratio).toInt()),
                Math.max(1, (bitmap.height * ratio).toInt()),
                true
            )
            return BitmapDrawable(context.resources, scaled)
        }

        /** Loads the raw image [res] into [imageView] off the main thread. */
        @JvmStatic
        fun launch(activity: Activity, res: Int, imageView: ImageView, launcher: ArPlacementLauncher) {
            val task = LoadImageCoroutine(
                activity as BaseScreenActivity, res, 1f, Bitmap.Config.ARGB_8888, imageView, launcher
            )
            CoroutineScope(Dispatchers.IO).launch { task.run() }
        }

        @JvmStatic
        fun loadInto(activity: Activity, res: Int, imageView: ImageView, launcher: ArPlacementLauncher) =
            launch(activity, res, imageView, launcher)
    }
}
