package imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView

object BitmapUtils {
    /** What [view] shows now, as a bitmap of its size (at least 1x1). */
    @JvmStatic
    fun captureImageView(view: ImageView): Bitmap {
        val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
