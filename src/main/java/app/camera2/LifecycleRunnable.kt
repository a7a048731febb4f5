/*
 * Does nothing unless the activity is alive, is a LifecycleOwner and has a preview view. Otherwise
 * it waits for the camera provider and then binds the preview and an RGBA analyser on the main
 * thread.
 */
package app.camera2

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

/**
 * Kind 1: starts the back camera for the AR editor's background-filter preview: the preview goes to
 * [ArSettings.previewView] and, while a filter is active, every frame to its filter callback.
 */
class LifecycleRunnable(private val settings: ArSettings, private val kind: Int) : Runnable {
    override fun run() {
        // A collected activity, a non-lifecycle screen or a missing preview view ends the run
        // quietly, and nothing is bound.
        val activity = settings.activityRef?.get() ?: return
        val owner = activity as? LifecycleOwner ?: return
        val previewView = settings.previewView ?: return
        val providerFuture = ProcessCameraProvider.getInstance(activity)
        val main = ContextCompat.getMainExecutor(activity)
        providerFuture.addListener({
            // The listener runs only once the future is complete, so get() returns at once instead
            // of waiting.
            val provider = providerFuture.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(previewView.surfaceProvider)
            val analysis = ImageAnalysis.Builder()
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            analysis.setAnalyzer(main) { image ->
                val frame = image.toBitmap()
                // The frame is copied to a bitmap before close(), because the image's buffers go
                // back to CameraX once it is closed.
                image.close()
                if (settings.active) settings.filterCallback?.applyFilteredImage(frame)
            }
            // Unbinding first makes a repeated run replace the earlier use cases instead of adding
            // to them.
            provider.unbindAll()
            provider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
        }, main)
    }
}
