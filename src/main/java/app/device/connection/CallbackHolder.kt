/*
 * Bundles several unrelated callbacks around one untyped target and one mutable flag, and each
 * method casts target to what its constructor stored: a main-thread Handler, a list of futures, a
 * text direction heuristic, a StringBuilder or an activity. The flag's meaning follows that
 * choice: a re-entrancy guard in runOrPost, a first-item marker in read, the fallback answer in
 * isRightToLeft, monitoring in monitorCallback and the keep-edit choice in applyResult. A method
 * called on an instance built for another target throws ClassCastException.
 */
package app.device.connection

import androidx.appcompat.app.ActionBar
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.camera.camera2.internal.Camera2CaptureCallbacks
import androidx.camera.core.impl.utils.futures.Futures
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.google.common.util.concurrent.ListenableFuture
import editing.EditCallback
import app.weldevik.WeldevikError as FailureReason
import jp.co.elsadex.fontgenic.views.StampEditView
import jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity
import models.ItemModel
import params.ModelReader
import app.bluetooth.PrinterResultCallback as RequestCallback
import app.bluetooth.PrinterStatus as RequestStatus
import app.crop.DispatchRunnable
import app.editor2.StampEditor
import tasks.QueuedTask
import tasks.QueuedTaskCallback
import androidx.core.text.TextDirectionHeuristicCompat
import java.io.InputStream
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.Objects

class CallbackHolder(
    @JvmField val target: Any?,
    @JvmField var flag: Boolean,
) : RequestCallback, MenuPresenter.Callback, EditCallback, ModelReader<ItemModel> {
    constructor(delegate: ActionBar?, closing: Boolean) : this(delegate as Any?, closing)

    constructor(o: Any?) : this(o, false)

    /**
     * runOrPost posts its queued tasks to this main-looper Handler, whose QueuedTaskCallback
     * handles them; the flag starts false so the first task runs inline.
     */
    constructor() : this(
        Handler(
            Looper.getMainLooper(),
            QueuedTaskCallback(),
        ),
        false,
    )

    /**
     * The thread-safe list collects request futures for collectFutures and cancelAll; monitoring
     * becomes the flag that monitorCallback checks.
     */
    constructor(monitoring: Boolean) : this(Collections.synchronizedList(ArrayList<Any?>()), monitoring)

    constructor(quirks: Any?, quirkSet: Any?) : this(ArrayList<Any?>(), false)

    /**
     * defaultIsRtl is kept as the flag, the answer isRightToLeft gives when no character decides
     * the direction.
     */
    constructor(algorithm: TextDirectionHeuristicCompat?, defaultIsRtl: Boolean) : this(algorithm) {
        flag = defaultIsRtl
    }

    constructor(value: Boolean, text: String?) : this(text, value)

    /**
     * The flag starts true so read writes no separator before its first value.
     */
    constructor(builder: StringBuilder?) : this(builder, true)

    fun collectFutures(): ListenableFuture<*> {
        val futures = target as List<ListenableFuture<*>?>
        // An empty list returns an already-completed future instead of combining them.
        if (futures.isEmpty()) {
            return Futures.immediateFuture<Any?>(null)
        }
        // The futures are copied, so ones added later are not part of this result. The result
        // completes with null once every request future has finished, whatever their outcome.
        val list = ArrayList(futures)
        val executor = com.bumptech.glide.c_2.m()
        // nonCancellationPropagating keeps a cancel of the returned future from reaching the
        // request futures.
        return Futures.nonCancellationPropagating(Futures.transform(Futures.successfulAsList(list), { null }, executor))
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        // The toolbar action bar's window callback is private to appcompat.
        throw UnsupportedOperationException("the toolbar action bar's menu callback is internal to appcompat")
    }

    fun isFlagSet(): Boolean {
        return flag
    }

    override fun bindModel(model: ItemModel) {
        // Nothing to bind.
    }

    /**
     * Clears window flag 16 on the fontgenic activity held as target, the same first step
     * applyResult takes.
     */
    override fun clearWindowFlags() {
        val activity = target as WideFontgenicActivity?
        activity!!.window.clearFlags(16)
    }

    fun monitorCallback(callback: CameraCaptureSession.CaptureCallback): CameraCaptureSession.CaptureCallback {
        if (!flag) return callback
        // The request listener that records each request's future is internal to CameraX.
        throw UnsupportedOperationException("CameraX's request monitor listener is internal to CameraX")
    }

    /**
     * A true flag keeps the edit: fragments are rebuilt and a fresh StampEditor is made from the
     * current model's base image, bounds, crop rect and original image, carrying over its mode; a
     * false flag just leaves edit mode. A null model, or a null among those four values, throws at
     * its !!.
     */
    override fun applyResult() {
        val activity = target as WideFontgenicActivity?
        activity!!.window.clearFlags(16)
        if (flag) {
            activity.initFragments()
            val current = activity.stampEditModel
            val mode: Int = current?.mode ?: 0
            val original: Bitmap? = current?.originalImage
            val base: Bitmap? = current?.baseImage
            val baseImage = base!!
            val boundsSource = activity.stampEditModel
            val boundsRect: Rect? = boundsSource?.bounds
            val bounds = boundsRect!!
            val cropSource = activity.stampEditModel
            val cropRectOrNull: Rect? = cropSource?.cropRect
            val cropRect = cropRectOrNull!!
            val originalImage = original!!
            val editor = StampEditor(baseImage, bounds, cropRect, originalImage)
            // The new editor replaces the model before the view is bound, so the view, the mode
            // button and the undo/redo state all read the rebuilt editor.
            activity.stampEditModel = editor
            com.google.android.gms.internal.mlkit_vision_text_common.a_2.m(mode)
            editor.mode = mode
            val listenerTarget = activity.stampEditModel
            if (listenerTarget != null) {
                listenerTarget.changeListener = activity
            }
            val view = activity.findCachedViewById(jp.co.elsadex.fontgenic.R.id.stampEditview) as StampEditView
            val model = activity.stampEditModel!!
            StampEditView.bindEditor(view, model)
            val updated = activity.stampEditModel
            val newMode: Int = updated?.mode ?: 0
            com.google.android.gms.internal.mlkit_vision_text_common.a_2.m(newMode)
            activity.selectIconEditButton(newMode)
            activity.updateUndoRedoButtons()
            return
        }
        activity.exitEditMode()
    }

    /**
     * A true flag means a close is already under way, so a nested call returns at once.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusClosing: Boolean) {
        if (flag) return
        flag = true
        // The toolbar and window callback of the toolbar action bar are private to appcompat.
        flag = false
        throw UnsupportedOperationException("the toolbar action bar's menu callback is internal to appcompat")
    }

    fun isRightToLeft(sequence: CharSequence?, length: Int): Boolean {
        val rtl = true
        if (sequence == null || length < 0 || sequence.length - length < 0) {
            throw IllegalArgumentException()
        }
        if (target as TextDirectionHeuristicCompat? == null) return isFlagSet()
        // state 2 means no strong direction seen yet, 1 means left-to-right and 0 means
        // right-to-left.
        var state = 2
        var index = 0
        // Stops at the first character with a strong direction.
        while (index < length && state == 2) {
            // Codes follow java.lang.Character: 0 is L, 1 and 2 are R and AL, 14 and 15 are LRE
            // and LRO, and 16 and 17 are RLE and RLO; all other codes keep the scan going.
            val directionality = Character.getDirectionality(sequence[index]).toInt()
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    state = 0
                    index++
                    continue
                }
                when (directionality) {
                    14, 15 -> {}
                    16, 17 -> {
                        state = 0
                        index++
                        continue
                    }
                    else -> {
                        state = 2
                        index++
                        continue
                    }
                }
            }
            state = 1
            index++
        }
        // For example, "  a" skips two spaces and stops at the L letter, giving false; a Hebrew
        // letter first gives true; text of only spaces or digits leaves state 2, so the stored
        // default is returned.
        return if (state != 0) {
            if (state != 1) isFlagSet() else false
        } else {
            rtl
        }
    }

    /**
     * The flag marks a task running inline, so a task that calls runOrPost from perform is queued
     * as message 1 on the Handler instead of nesting; force always queues.
     */
    @Synchronized
    fun runOrPost(task: QueuedTask, force: Boolean) {
        if (flag || force) {
            (target as Handler).obtainMessage(1, task).sendToTarget()
            return
        }
        flag = true
        task.perform()
        flag = false
    }

    fun cancelAll() {
        // A LinkedList copy is drained, so the held list keeps its entries; each future is
        // cancelled with interruption, and a null entry fails at requireNonNull.
        val list = LinkedList(target as List<ListenableFuture<*>?>)
        while (!list.isEmpty()) {
            val future = list.poll()
            Objects.requireNonNull(future)
            future!!.cancel(true)
        }
    }

    /**
     * Appends each value to a comma-separated list: starting with flag true, values 3, 5 and 7
     * give "3, 5, 7". It always returns true.
     */
    override fun read(inputStream: InputStream, value: Int): Boolean {
        val first = flag
        val builder = target as StringBuilder?
        if (!first) {
            builder!!.append(", ")
        } else {
            flag = false
        }
        builder!!.append(value)
        return true
    }

    override fun onResult(
        status: RequestStatus,
        reason: FailureReason?,
    ) {
        // A concurrent request is retried through SettingsRetryTask 100 ms later on the main
        // thread, with the settings activity and flag; any other status clears requestPending on
        // the object a_2.q() returns.
        if (status === RequestStatus.CONCURRENT_REQUEST) {
            Handler(Looper.getMainLooper()).postDelayed(SettingsRetryTask(target as SettingsActivity?, flag, 0), 100)
            return
        }
        android.support.v4.media.a_2.q().requestPending = false
    }
}
