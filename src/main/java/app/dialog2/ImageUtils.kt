/*
 * Image helpers: applyExifOrientation reads a file's EXIF orientation and undoes it by mirroring
 * and/or rotating through flipBitmap and rotateBitmap, each of which builds a Matrix and returns a
 * new Bitmap. saveBitmap writes a bitmap into a directory, such as the one from getTempDir,
 * choosing PNG or JPEG from the file name. createConfirmDialog builds a two-button dialog that
 * forwards clicks to a ConfirmListener.
 */
package app.dialog2

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.view.WindowManager
import confirm.ConfirmListener
import exif.ExifInputStreamReader
import jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity
import text.Strings
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    val matrixValues = FloatArray(9)

    //EXIF情報利用して画像の回転判定
    fun applyExifOrientation(path: String, image: Bitmap?): Bitmap {
        val exif = ExifInputStreamReader(path)
        // When no bitmap is passed in, the file at path is decoded instead.
        val bitmap = image ?: BitmapFactory.decodeFile(path)
        // Values 2–8 each map to a mirror, a rotation or both; for example, 6 rotates 90 degrees,
        // and 5 mirrors horizontally and then rotates -90 degrees.
        return when (exif.getIntAttribute(1, "Orientation")) {
            2 -> flipBitmap(bitmap, true)
            3 -> rotateBitmap(bitmap, 180)
            4 -> flipBitmap(bitmap, false)
            5 -> rotateBitmap(flipBitmap(bitmap, true), -90)
            6 -> rotateBitmap(bitmap, 90)
            7 -> rotateBitmap(flipBitmap(bitmap, true), -270)
            8 -> rotateBitmap(bitmap, 270)
            else -> bitmap
        }
    }

    fun createConfirmDialog(
        activity: WideFontgenicActivity?,
        message: String?,
        listener: ConfirmListener,
        nameP: String?,
        nameN: String?,
    ): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("")
        builder.setMessage(message)
        // The positive button reports 0 and the negative button reports 1, so the listener tells
        // the two buttons apart by that index.
        builder.setPositiveButton(nameP, DialogCallbackListener(listener, 0))
        builder.setNegativeButton(nameN, DialogCallbackListener(listener, 1))
        builder.setCancelable(true)
        val dialog = builder.create()
        val window = dialog.window
        // The dialog window is made not focusable before the dialog is returned.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    fun flipBitmap(bitmap: Bitmap, horizontalScale: Boolean): Bitmap {
        val matrix = Matrix()
        if (horizontalScale) {
            // Scaling by -1 about the centre mirrors the image; the matrix form of createBitmap
            // places the result at the origin.
            matrix.postScale(-1F, 1F, (bitmap.width / 2).toFloat(), (bitmap.height / 2).toFloat())
        } else {
            matrix.postScale(1F, -1F, (bitmap.width / 2).toFloat(), (bitmap.height / 2).toFloat())
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 画像をローカルストレージに保存
     */
    fun saveBitmap(bitmap: Bitmap, saveDir: File, fileName: String): Uri {
        // For example, "photo" becomes "photo.jpg" and is saved as JPEG, while "photo.png" is kept
        // as it is and saved as PNG.
        val name1 = if (Strings.endsWith(fileName, ".jpg", false)) {
            fileName
        } else {
            "$fileName.jpg"
        }
        val name2 = if (Strings.endsWith(fileName, ".png", false)) {
            fileName
        } else {
            name1
        }
        val file = File(saveDir, name2)
        try {
            FileOutputStream(file).use { fileOutputStream ->
                if (Strings.endsWith(name2, ".png", false)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                }
                fileOutputStream.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Uri.fromFile(file)
    }

    fun getTempDir(context: Context): File {
        // The ".Temp" directory sits under the app's files directory and is created on first use;
        // the result of mkdirs is not checked.
        val path = context.filesDir.absolutePath + File.separator + ".Temp"
        val dir = File(path)
        //保存先ディレクトリがなければ、作成する
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

}
