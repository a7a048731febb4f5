/*
 * Opens the image editor on a copy of a bitmap. The bitmap is first drawn over a white background,
 * written to a fixed-name temporary file, and the file location is passed to ImageEditorActivity
 * with print type 3 and the user flow model. The instance method only delegates to the companion,
 * so callers can use it with or without a FontgenicCallback instance. The caller's bitmap is
 * recycled and must not be used afterwards.
 */
package app.midenia

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.dialog2.IntPair as FontgenicUserFlowModel
import callback.FontgenicCallback
import android.support.v4.media.AppUtils
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class ImageEditorLauncher : FontgenicCallback {

    override fun openEditorWithBitmap(bitmap: Bitmap, context: Context, userFlowModel: FontgenicUserFlowModel) =
        Companion.openEditorWithBitmap(bitmap, context, userFlowModel)

    companion object {

        fun openEditorWithBitmap(bitmap: Bitmap, context: Context, userFlowModel: FontgenicUserFlowModel) {

            var bitmap = bitmap
            var width = bitmap.width
            var height = bitmap.height
            // getConfig can return null; it then falls back to ARGB_8888 so createBitmap always
            // gets a config.
            var config = bitmap.getConfig()
            if (config == null) {
                config = Bitmap.Config.ARGB_8888
            }
            val newBitmap = Bitmap.createBitmap(width, height, config!!)
            val canvas = Canvas(newBitmap)
            // Filling with white before drawing makes transparent pixels come out white in the
            // saved image.
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            // The source bitmap is recycled here, so any caller still holding it must not draw it
            // again.
            bitmap.recycle()
            bitmap = newBitmap


            val bitmapPath = AppUtils.saveViewsToFragmentDirectory(context, "")
            // The file name is the same for every launch, so each call reuses the same temporary
            // file name in the directory from saveViewsToFragmentDirectory.
            val fileTitle = "Fontgenic_Temp.jpg"
            val editUri = AppUtils.writeImage(bitmap, bitmapPath, fileTitle)

            val sourcePath = editUri.toString()
            val intentEditor = Intent(context, ImageEditorActivity::class.java)
            // The editor reads these three keys: print type 3, the written image's location as a
            // string, and the user flow model.
            intentEditor.putExtra("printType", 3)
            intentEditor.putExtra("filePath", sourcePath)
            intentEditor.putExtra("fontgenicUserFlowModel", userFlowModel)
            context.startActivity(intentEditor)

        }


    }
}
