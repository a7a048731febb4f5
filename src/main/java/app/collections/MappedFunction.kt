/*
 * Maps one argument to a result in one of seven ways chosen by type, casting source and the
 * argument to whatever that mode needs. Mode 0 formats list elements for toString, and modes 1 and
 * 2 return a camera provider or its initialize future. Mode 3 cuts a substring. Modes 4, 5 and the
 * default mode act as completion callbacks; only the default mode looks at the throwable it
 * receives.
 */
package app.collections

import android.content.Context
import app.jalnetec.ui.UiUtils
import androidx.camera.core.CameraX as CameraXProvider
import androidx.camera.lifecycle.ProcessCameraProvider
import kotlinx.coroutines.sync.Semaphore
import app.store.FileStore
import app.store.FinalState
import kotlinx.coroutines.CancellableContinuation
import kotlin.jvm.internal.Lambda

// One function object shared by several call sites; the type selects the behaviour.
class MappedFunction(val source: Any, val type: Int): Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return when (type) {
            0 -> if (p1 === (this.source as AbstractReadOnlyList<*>)) "(this Collection)" else p1.toString()
            1 -> {
                val cameraX = p1 as CameraXProvider
                // CameraX 1.5's process provider keeps its CameraX and context to itself and sets
                // them when getInstance completes, so the provider is taken from there.
                val context = UiUtils.getAppContext(this.source as Context)
                // get() blocks the calling thread until the provider future completes. The CameraX
                // value in p1 is only cast and is not otherwise used.
                ProcessCameraProvider.getInstance(context).get()
            }
            2 -> {
                p1 as Void?
                (this.source as CameraXProvider).initializeFuture
            }
            3 -> {
                val range = p1 as IntRange
                val text = this.source as String
                // IntRange is inclusive, so last + 1 gives the exclusive end. For example, 2..4
                // over "abcdef" yields "cde".
                text.subSequence(range.first, range.last + 1).toString()
            }
            // Resumes the continuation with Unit whether or not a throwable was passed.
            4 -> {
                p1 as Throwable?
                val result = Unit
                (this.source as CancellableContinuation<Unit>).resumeWith(Result.success(result))
                result
            }
            5 -> {
                // Releases one permit no matter what the throwable is.
                p1 as Throwable?
                (this.source as Semaphore).release()
                Unit
            }
            else -> {
                // A non-null error is published as a FinalState first. The file's path is removed
                // from activeFiles while holding activeFilesLock in both cases.
                val error = p1 as Throwable?
                if (error != null) {
                    (this.source as FileStore).stateFlow.publish(FinalState(error))
                }
                val lock = FileStore.activeFilesLock
                val store = this.source as FileStore
                synchronized(lock) {
                    FileStore.activeFiles.remove(store.file.absolutePath)
                }
                Unit
            }
        }
    }
}
