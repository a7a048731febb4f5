/*
 * Wraps a native image library that resizes either a Bitmap or an image file, writing the result
 * to a .jpg-named file in the external cache directory. The library is loaded once, when the
 * companion initializes. Resizing a Bitmap decodes the written file back into a Bitmap. Resizing a
 * file returns the output File itself. Both paths name their output through createTempImageFile.
 */
package jp.co.elsadex.imagepickerlibrary.jni

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File

class WeldevikImageUtilWrapper {

    /**
     * width and height are passed through as the native maxSize and maxBounds arguments; the file
     * the native code writes at path is then decoded.
     */
    fun resizeAndDecodeBitmap(context: Context, bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val outFile = createTempImageFile(context)
        val path = outFile.absolutePath
        resizeBitmap(bitmap, width, height, path)
        // Read output image file to bitmap
        return BitmapFactory.decodeFile(outFile.absolutePath)
    }

    private external fun resizeImageFile(
        inputImagePath: String?,
        maxSize: Int,
        maxBounds: Int,
        outputImagePath: String?): Int


    private external fun resizeBitmap(bitmap: Bitmap, maxSize: Int, maxBounds: Int, outPutFilePath: String?): Int

    companion object {
        /**
         * The companion initializes with first use of the class, so the library is loaded before
         * any external method can run.
         */
        init {
            System.loadLibrary("WeldevikImageUtil")
        }

        @JvmField
        val wrapperLazy: Lazy<WeldevikImageUtilWrapper> = lazy { WeldevikImageUtilWrapper() }

        @JvmStatic
        fun createTempImageFile(context: Context): File {
            // The name is unique only per millisecond, so two calls in the same millisecond yield
            // the same path.
            val timestamp = System.currentTimeMillis()
            val name = "IMG_$timestamp.jpg"
            val storageDir = context.externalCacheDir
            return File("${storageDir?.absolutePath}/$name")
        }

        @JvmStatic
        fun resizeFileToCache(wrapper: WeldevikImageUtilWrapper, context: Context, mediaFile: File, width: Int, height: Int): File {
            val outFile = createTempImageFile(context)
            val inputPath = mediaFile.absolutePath
            val outputPath = outFile.absolutePath
            wrapper.resizeImageFile(inputPath, width, height, outputPath)
            return outFile
        }
    }
}
