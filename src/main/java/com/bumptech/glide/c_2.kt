package com.bumptech.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.lifecycle.ProcessCameraProvider
import app.sorting.ImageLoader
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

/**
 * The app's merged static helpers (camera executors, bit tests, the picker's image loader ...).
 */
class c_2 private constructor() {
    companion object {
        /**
         * The editor's hasUnsavedEdits with Kotlin's default-argument mask: bit 0 and bit 1 put the
         * first or second flag back to its default (false); the third flag is always its default.
         */
        @JvmStatic
        fun w(editor: Any, ignoreFilter: Boolean, ignoreText: Boolean, mask: Int): Boolean =
            (editor as com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity).hasUnsavedEdits(
                if (mask and 1 != 0) false else ignoreFilter,
                if (mask and 2 != 0) false else ignoreText,
                false
            )

        /** The editor leaves text and sticker editing before a photo is picked or frozen. */
        @JvmStatic
        fun n(editor: Any) = (editor as com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity).enterImageEditMode()

        /** Runs each task at once on the calling thread. */
        @JvmStatic
        fun m(): Executor = CameraXExecutors.directExecutor()

        /** Runs tasks on the main thread. */
        @JvmStatic
        fun z(): ScheduledExecutorService = CameraXExecutors.mainThreadExecutor()

        /** True when bit [index] of [bits] is set. */
        @JvmStatic
        fun x(bits: Int, index: Int): Boolean = (bits shr index) and 1 == 1

        /** The image picker's loader. */
        @JvmStatic
        fun s(): ImageLoader = ImageLoader

        /** The camera provider of the process, once CameraX has started. */
        @JvmStatic
        fun r(context: Context): ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(context)

        /** Colour of [bitmap] at [point], or null when the point lies outside it. */
        @JvmStatic
        fun p(bitmap: Bitmap, point: Point): Int? =
            if (point.x in 0 until bitmap.width && point.y in 0 until bitmap.height) {
                bitmap.getPixel(point.x, point.y)
            } else {
                null
            }
    }
}
