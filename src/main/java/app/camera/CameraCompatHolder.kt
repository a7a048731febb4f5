/*
 * Packs many unrelated roles into one class: each constructor stores an object in target together
 * with a numeric kind, and each interface method casts target to the type its role expects. The
 * secondary constructors and the two companion factories choose that object, often by API level or
 * by a quirk lookup, and fix the kind. Only create() branches on kind. Every other method simply
 * casts target, so calling a method on an instance built for a different role fails with a
 * ClassCastException. encode copies a stream to a file with a pooled buffer, load wraps a cache,
 * and the listener methods drive the crop view and the edit tabs.
 */
package app.camera

import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.params.DynamicRangeProfiles
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.accessibility.AccessibilityNodeInfo
import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk
import app.ar.helpers.EmojiInitializer
import app.ar.tools.StateMapper
import app.common.SeekBarRunnable
import app.render.RenderLayers as ActivityBinding
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import app.camera.compat.CharacteristicsCompat
import app.camera.compat.DeviceCompatApi28
import app.camera.compat.DeviceCompatBase
import app.camera.compat.HandlerExecutor
import app.camera.compat.SessionCompatApi28
import app.camera.core.CameraQuirks
import app.camera.quirk.DeviceQuirks
import app.camera.range.DynamicRangeDefaults
import app.camera.range.ProfilesWrapper
import core.AppContext
import app.camera.util.CounterOwner
import compat.ColorCompat
import app.core.SourceConfig
import app.di.Factory
import app.dispatch.DispatchHolder
import app.dispatch.PrintEditHelper
import app.print.EncodeOptions
import app.encode.Encoder
import app.future.FutureCallback
import app.ibl.IblContextLazy
import app.ibl.IblFilterLazy
import app.loader.CachedLoader
import app.loader.Loader
import app.loader.LoaderCache
import app.loader.LoaderFactory
import app.loader.MultiLoaderFactory
import app.loader.TimedCache
import app.render.MultiSourceRenderer
import app.render.RenderTarget
import app.render.SingleSourceRenderer
import app.render.input.RenderSource
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.yalantis.ucrop.view.TransformImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import jp.co.elsadex.fontgenic.R
import jp.co.elsadex.fontgenic.still.FontgenicStillActivity
import jp.co.elsadex.fontgenic.wideIntegration.components.UCropImageView
import fennerio.TaggedResult

/**
 * Shared implementation of several callbacks and factories; [kind] selects the role and
 * [target] holds the object that role works on.
 */
open class CameraCompatHolder(val target: Any?, val kind: Int) : Factory,
    BottomNavigationView.OnNavigationItemSelectedListener, FutureCallback, LoaderFactory, Encoder,
    TransformImageView.TransformImageListener {
    /**
     * Stores an EmojiInitializer built from the context, with 4 and false, as target under kind
     * 14.
     */
    constructor(context: Context) : this(EmojiInitializer(context, 4, false), 14)

    /**
     * Target depends on kind alone: 22 gets LoaderCache(7), 23 gets TimedCache(500L), 27 and 28
     * get the device's SmallDisplaySizeQuirk and ExtraSupportedSurfaceCombinationsQuirk entries,
     * and any other kind gets the result of d_2.o on an IblContextLazy(0).
     */
    constructor(kind: Int) : this(
        when (kind) {
            22 -> LoaderCache(7)
            23 -> TimedCache(500L)
            27 -> DeviceQuirks.quirks.get(SmallDisplaySizeQuirk::class.java)
            28 -> DeviceQuirks.quirks.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
            else -> d_2.o(IblContextLazy(0))
        }, kind
    ) {
        // This body runs after the primary constructor, so target is already set when this
        // instance is handed to the two IblFilterLazy objects (0 and 1); kinds 22, 23, 27 and 28
        // skip that step.
        when (kind) {
            22, 23, 27, 28 -> {
            }
            else -> {
                d_2.o(IblFilterLazy(this, 0))
                d_2.o(IblFilterLazy(this, 1))
            }
        }
    }

    /**
     * The counter owner is not stored; target is a fresh AtomicInteger starting at 0, under kind
     * 8.
     */
    constructor(counterOwner: CounterOwner) : this(AtomicInteger(0), 8)

    /**
     * For any kind other than 29, target is the targetAeFpsRange of the AeFpsRangeLegacyQuirk, or
     * null when no such quirk is returned; for kind 29 it is the
     * CaptureSessionOnClosedNotCalledQuirk object itself.
     */
    constructor(quirks: CameraQuirks, kind: Int) : this(
        if (kind != 29) quirks.get(AeFpsRangeLegacyQuirk::class.java)?.targetAeFpsRange else quirks.get(
            CaptureSessionOnClosedNotCalledQuirk::class.java
        ), kind
    )

    /**
     * Keeps the file itself as target under kind 5.
     */
    constructor(file: File) : this(file, 5) {
        file.name
    }

    /**
     * On API 28 and above the session goes into SessionCompatApi28 with a null second argument and
     * the handler is unused; below 28 the handler becomes a HandlerExecutor for DispatchHolder.
     * Kind is 10 either way.
     */
    constructor(session: CameraCaptureSession, handler: Handler) : this(
        if (Build.VERSION.SDK_INT >= 28) SessionCompatApi28(session, null) else DispatchHolder(session,
            HandlerExecutor(handler)), 10
    )

    /**
     * Same API 28 split for a camera device under kind 12; only the API 28 path passes device
     * through Objects.requireNonNull, which throws NullPointerException on null.
     */
    constructor(device: CameraDevice, handler: Handler) : this(
        if (Build.VERSION.SDK_INT >= 28) DeviceCompatApi28(Objects.requireNonNull(device),
            null) else DeviceCompatBase(device,
            HandlerExecutor(handler)), 12
    )

    companion object {
        // Returns a kind 16 holder around the camera's DynamicRangeProfiles only when the device
        // runs API 33 or higher and the characteristics report that key. Older devices and a null
        // value both fall back to DynamicRangeDefaults.standard.
        @JvmStatic
        fun fromCharacteristics(characteristics: CharacteristicsCompat): CameraCompatHolder {
            val sdkInt = Build.VERSION.SDK_INT
            var compat: CameraCompatHolder? = null
            if (sdkInt >= 33) {
                val profiles = characteristics.get(
                    CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES
                ) as DynamicRangeProfiles?
                if (profiles != null) {
                    // The condition is always true here, since the enclosing branch already
                    // requires API 33.
                    AppContext.checkArgument(
                        sdkInt >= 33,
                        "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher."
                    )
                    compat = CameraCompatHolder(ProfilesWrapper(profiles), 16)
                }
            }
            return compat ?: DynamicRangeDefaults.standard
        }

        // Note the argument order: hierarchical is passed before selectionMode, matching the
        // four-argument CollectionInfo.obtain(rowCount, columnCount, hierarchical, selectionMode)
        // overload. The result is wrapped under kind 0.
        @JvmStatic
        fun collectionInfo(rowCount: Int, columnCount: Int, selectionMode: Int, hierarchical: Boolean): CameraCompatHolder {
            return CameraCompatHolder(
                AccessibilityNodeInfo.CollectionInfo.obtain(
                    rowCount,
                    columnCount,
                    hierarchical,
                    selectionMode
                ),
                0
            )
        }
    }

    /**
     * Kind 2 expects a TaggedResult whose value is a SourceConfig and whose extra is a
     * PrintEditHelper. Every other kind treats target as a RenderLayers binding, so a wrong target
     * type throws ClassCastException.
     */
    override fun create(): Any = when (kind) {
        2 -> {
            val result = target as TaggedResult
            val value = result.value as SourceConfig
            val extra = result.extra as PrintEditHelper
            SingleSourceRenderer(value, extra)
        }
        else -> {
            // The fields are reordered for MultiSourceRenderer: base first, then the left, center
            // and right sources, then the top and bottom targets, then the helper.
            val binding = target as ActivityBinding
            val base = (binding.base as RenderSource)
            val topLayer = (binding.topLayer as RenderTarget)
            val bottomLayer = (binding.bottomLayer as RenderTarget)
            val left = (binding.left as RenderSource)
            val center = (binding.center as RenderSource)
            val right = (binding.right as RenderSource)
            val helper = (binding.helper as PrintEditHelper)
            MultiSourceRenderer(
                base,
                left,
                center,
                right,
                topLayer,
                bottomLayer,
                helper
            )
        }
    }

    /**
     * Copies the whole input stream to the file through a 65536-byte array borrowed from the
     * ArrayPool in target. It returns true only when every chunk was written and the stream closed
     * without an IOException. options is ignored, and the input stream is left open for the
     * caller.
     */
    override fun encode(
        data: Any,
        file: File,
        options: EncodeOptions
    ): Boolean {
        val inputStream = data as InputStream
        val arrayPool = (target as ArrayPool)
        val buffer =
            arrayPool.get(
                65536,
                ByteArray::class.java
            ) as ByteArray
        var encoded = false
        var outputStream: OutputStream? = null

        try {
            outputStream = FileOutputStream(file)
            while (true) {
                val read = inputStream.read(buffer)
                // A result of -1 marks the end of the stream; a read of 0 bytes writes nothing and
                // loops again.
                if (read == -1) {
                    break
                }
                outputStream.write(buffer, 0, read)
            }
            // Closing inside the try means a failing close, which can still write buffered data,
            // leaves encoded false.
            outputStream.close()
            encoded = true
        } catch (e: IOException) {
            // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is on for
            // this tag; either way the exception is swallowed and false is returned.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            // Runs on both paths. It closes the stream when an exception skipped the earlier
            // close, ignores any error from that close, and always returns the buffer to the pool.
            try {
                outputStream?.close()
            } catch (ignored: IOException) {
            }
            arrayPool.put(buffer)
        }
        return encoded

    }

    /**
     * Ignores the factory and wraps the LoaderCache that the kind 22 constructor stores as target.
     */
    override fun load(factory: MultiLoaderFactory): Loader {
        val cache = (target as LoaderCache)
        return CachedLoader(cache, 1)
    }

    /**
     * First shows the crop view. If a transform matrix is already set, it animates the image to
     * wrap the crop bounds over 100 ms and hides the crop view again. After 120 ms it runs a
     * SeekBarRunnable tied to this holder. Handler() binds to the calling thread's Looper, so this
     * must be called on a thread that has one.
     */
    override fun onLoadComplete() {
        val imageView = (target as UCropImageView)
        imageView.cropView?.alpha = 1f
        if (imageView.transformMatrix != null) {
            imageView.cropView?.cropImageView?.setImageToWrapCropBoundsAnimDuration(100L)
            imageView.cropView?.alpha = 0f
        }
        Handler().postDelayed(
            SeekBarRunnable(this, 9),
            120L
        )
    }

    /**
     * Clears the child views and resets the rotation, both URIs, the crop view and the last
     * result, then calls initView to rebuild from that empty state.
     */
    override fun onLoadFailure(e: Exception) {
        e.printStackTrace()
        val imageView = target as UCropImageView
        imageView.removeAllViews()
        imageView.imageRotation = 0
        imageView.sourceUri = null
        imageView.currentUri = null
        imageView.cropView = null
        imageView.lastResult = null
        imageView.initView()
    }

    /**
     * Rotation and scale updates are ignored.
     */
    override fun onRotate(angle: Float) {}
    override fun onScale(scale: Float) {}

    /**
     * Each known tab marks the item checkable, sets the stamp edit view's background, sets
     * editState.mode to 1, 2, 3 or 4, and records previousStampMode. It returns true so the
     * navigation view selects the item; unknown ids return false. The first three tabs replace the
     * fragment tagged EDIT_CONTROL in R.id.container, and the draw tab removes it.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        val activity = (target as FontgenicStillActivity)
        return when (id) {
            R.id.nbg_edit_tab -> {
                item.isCheckable = true
                activity.requireStampEditView().setBackgroundColor(
                    ColorCompat.getColor(
                        activity,
                        R.color.photobook_grid
                    )
                )

                // When editState is null the mode write is skipped, but the fragment below still
                // receives null as its settings.
                activity.editState?.mode = 1
                val controllerFragment = activity.denoiseFragment
                val editState = activity.editState
                controllerFragment.settings = editState

                // Only this tab sets seekBarHost; the text tab sets optionsHost instead, and the
                // overlay tab sets neither.
                editState?.seekBarHost = controllerFragment

                activity.supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        activity.denoiseFragment,
                        "EDIT_CONTROL"
                    ).commit()
                activity.previousStampMode = 1
                true
            }
            R.id.nbg_overlay_tab -> {
                item.isCheckable = true
                activity.requireStampEditView().setBackgroundColor(
                    ColorCompat.getColor(
                        activity,
                        R.color.margins
                    )
                )

                activity.editState?.mode = 2

                activity.eraserFragment.settings = activity.editState

                activity.supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        activity.eraserFragment,
                        "EDIT_CONTROL"
                    ).commit()
                activity.previousStampMode = 2
                true
            }
            R.id.nbg_text_tab -> {
                item.isCheckable = true
                activity.requireStampEditView().setBackgroundColor(
                    ColorCompat.getColor(
                        activity,
                        R.color.photobook_grid
                    )
                )

                activity.editState?.mode = 3

                activity.previousStampMode = 3

                val colorFragment = activity.colorFragment
                val editState = activity.editState
                colorFragment.settings = editState

                editState?.optionsHost = colorFragment

                activity.supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        activity.colorFragment,
                        "EDIT_CONTROL"
                    ).commit()
                activity.previousStampMode = 3
                true
            }
            R.id.nbg_draw_tab ->  {
                item.isCheckable = true
                activity.requireStampEditView().setBackgroundColor(
                    ColorCompat.getColor(
                        activity,
                        R.color.photobook_grid
                    )
                )

                activity.editState?.mode = 4

                // The control fragment is removed only if one is attached, so repeated taps just
                // reset the mode and background.
                val fragment = activity.supportFragmentManager.findFragmentByTag("EDIT_CONTROL")
                if (fragment != null) {
                    activity.supportFragmentManager.beginTransaction()
                        .remove(fragment).commit()
                }

                activity.previousStampMode = 4
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Success results are ignored.
     */
    override fun onSuccess(result: Any?) {
    }

    /**
     * Every call throws, whatever the kind, and keeps the original throwable as the cause.
     */
    override fun onFailure(e: Throwable) {
        // Kinds 6 and up were the open-failure handlers of CameraX's camera2 capture sessions
        // (CaptureSession, SynchronizedCaptureSession), whose state is internal to CameraX.
        throw UnsupportedOperationException("CameraX's capture sessions are internal to CameraX", e)
    }
}
