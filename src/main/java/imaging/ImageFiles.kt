package imaging

import android.content.Context
import android.net.Uri
import app.sorting.ImageLoader

object ImageFiles {
    /**
     * Copies the image at uri into the app's file fileName, at most maxWidth x maxHeight (0 = any);
     * null when it cannot be read.
     */
    @JvmStatic
    fun saveImage(loader: ImageLoader, context: Context, uri: Uri, fileName: String, keepRatio: Boolean, maxWidth: Int, maxHeight: Int, mask: Int): Uri? =
        loader.saveResizedCopy(context, uri, fileName, maxWidth, maxHeight)
}
