package app.jalnetec.state

import android.content.Context
import android.graphics.Bitmap
import app.jalnetec.display.ErrorCatalog
import app.jalnetec.util.WeldevikUtils
import app.license.LoaderHolder
import java.io.InputStream
import java.security.GeneralSecurityException
import kotlin.concurrent.thread

/**
 * The "rich" print mode's 3D colour table. startLoading reads it through the licence-checked
 * LicensedTableLoader; applyLut maps every pixel's RGB through it at print time.
 */
class ThreeDLutHandler {
    @Volatile
    var isLoaded = false

    /**
     * Loads the table in the background. A refused licence (a nonzero loader result, or the
     * validator failing) is reported as LUT3D_LICENSE_ERROR; any other failure as
     * LUT3D_LOAD_EXCEPTION.
     */
    fun startLoading(context: Context) {
        val appContext = context.applicationContext
        thread(name = "3d-lut-loader") {
            val loader = LoaderHolder.instance
            try {
                val result = loader.loadTable(appContext, openTable(appContext))
                if (result == 0) {
                    isLoaded = true
                } else {
                    WeldevikUtils.reportFailure(ErrorCatalog.LUT3D_LICENSE_ERROR, "3D LUT licence refused: $result")
                }
            } catch (e: GeneralSecurityException) {
                // InvalidKeyException (no key in the native library), bad padding, ...
                WeldevikUtils.recordCrash(e, ErrorCatalog.LUT3D_LICENSE_ERROR.code, "3D LUT licence refused")
            } catch (e: LinkageError) {
                // The native licence library is missing: the licence cannot be checked.
                WeldevikUtils.recordCrash(Exception(e), ErrorCatalog.LUT3D_LICENSE_ERROR.code, "3D LUT licence refused")
            } catch (e: Exception) {
                WeldevikUtils.recordCrash(e, ErrorCatalog.LUT3D_LOAD_EXCEPTION.code, "3D LUT load error")
            }
        }
    }

    /** The table asset, or null when the app carries none (the loader then fails after the check). */
    private fun openTable(context: Context): InputStream? =
        try {
            context.assets.open(TABLE_ASSET)
        } catch (e: java.io.IOException) {
            null
        }

    /**
     * Returns a copy of [bitmap] with each pixel's RGB replaced by its table entry; alpha is kept.
     * Throws IllegalStateException while no table is loaded.
     */
    fun applyLut(context: Context, bitmap: Bitmap): Bitmap {
        val table = LoaderHolder.instance.table
        check(isLoaded && table != null) { "3D LUT table not loaded" }
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val pixel = pixels[i]
            pixels[i] = (pixel and -0x1000000) or (table[pixel and 0xFFFFFF] and 0xFFFFFF)
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    companion object {
        private const val TABLE_ASSET = "lut/3dlut.bin"

        @JvmField
        val lutLazy: Lazy<ThreeDLutHandler> = lazy { SharedInstances.instance }

        @JvmStatic
        fun getInstance(): ThreeDLutHandler = lutLazy.value
    }
}
