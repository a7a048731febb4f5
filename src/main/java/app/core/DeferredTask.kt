/*
 * DeferredTask is a Runnable holding one deferred action: kind picks the branch in run(), and
 * target, argument and flag carry its inputs, which run() casts back to the types that branch
 * expects. The typed constructors fix kind at 1, 2, 3 or 5. Only the general constructor can set
 * kinds 0 and 4. Kind 4 decodes a camera Image, trims and rotates it through rotateBitmap, and
 * hands it to the fragment's listener.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.Image
import androidx.activity.j_2
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.tools.ImageCallback as StillCaptureListener
import app.collection.KeyMap
import app.dialog.TitleRequest
import app.state.StateHolder
import java.util.concurrent.Executor
import jp.co.elsadex.fontgenic.fragments.CameraPreviewFragment

class DeferredTask : Runnable {
    /**
     * A kind with no branch of its own, 5 included, falls to the executor handoff at the end of
     * run().
     */
    val kind: Int
    val target: Any?
    val argument: Any?
    var flag: Boolean

    constructor(request: TitleRequest, title: String, flag: Boolean) {
        this.kind = 1
        this.target = request
        this.argument = title
        this.flag = flag
    }

    constructor(argument: Any?, kind: Int, target: Any?, flag: Boolean) {
        this.kind = kind
        this.argument = argument
        this.target = target
        this.flag = flag
    }

    constructor(registry: LifecycleRegistry, event: Lifecycle.Event) {
        this.kind = 3
        this.target = registry
        this.argument = event
        this.flag = false
    }

    constructor(previousFragment: Fragment, currentFragment: Fragment, isPop: Boolean, sharedElements: KeyMap) {
        this.kind = 2
        this.target = previousFragment
        this.argument = currentFragment
        this.flag = isPop
    }

    constructor(state: StateHolder, executor: Executor) {
        this.kind = 5
        this.argument = state
        this.flag = false
        this.target = executor
    }

    override fun run() {
        val argument = this.argument
        val target = this.target
        when (this.kind) {
            0 -> {
                (argument as EventSource).callback.dispatch(target as EventTarget, flag)
            }
            1 -> {
                val request = target as TitleRequest
                // The title is stored on the view model before onResult runs, so the callback
                // already sees it; flag is passed on unchanged.
                request.viewModel.setTitle = argument as String
                request.onResult.invoke(flag)
            }
            2 -> {
                val last = target as Fragment
                val current = argument as Fragment
                // flag (isPop) selects the current fragment; otherwise the previous one is used.
                // Its enter transition callback is private to the fragment library.
                if (flag) {
                    current
                } else {
                    last
                }
            }
            3 -> {
                // flag records that the event was delivered, so running the same task again does
                // not send it to the registry twice.
                if (!flag) {
                    (target as LifecycleRegistry).handleLifecycleEvent(argument as Lifecycle.Event)
                    flag = true
                }
            }
            4 -> {
                val fragment = argument as CameraPreviewFragment
                val image = target as Image
                try {
                    // The whole capacity of the first plane's buffer is decoded, so the image must
                    // hold an encoded picture; a null decode throws at the non-null Bitmap
                    // assignment and reaches onException.
                    val yPlane = image.planes[0]
                    val yBuffer = yPlane.buffer
                    val ySize = yBuffer.capacity()
                    val data = ByteArray(ySize)
                    yBuffer.get(data)
                    var bitmapImage: Bitmap = BitmapFactory.decodeByteArray(data, 0, ySize, null)

                    // A height of 1088 is cut to 1080 rows starting at row 4, dropping 4 rows at
                    // the top and 4 at the bottom; the width is kept.
                    if (bitmapImage.height == 1088) {
                        bitmapImage = Bitmap.createBitmap(bitmapImage, 0, 4, bitmapImage.width, 1080)
                    }

                    // Without a callback the bitmap is dropped, but the image is still closed.
                    val listener = fragment.callback
                    if (listener != null) {
                        (listener as StillCaptureListener).onBitmap(
                            rotateBitmap(bitmapImage, fragment.sensorOrientation.toFloat(), flag)
                        )
                    }
                } catch (e: Exception) {
                    val listener = fragment.callback
                    if (listener != null) {
                        (listener as StillCaptureListener).onException(e)
                    }
                } finally {
                    image.close()
                }
            }
            else -> {
                // target must be an Executor; it receives the object that j_2 builds from this
                // task.
                val task = j_2(this, 18)
                (target as Executor).execute(task)
            }
        }
    }


    companion object {
        /**
         * rotate bitmap
         */
        @JvmStatic
        fun rotateBitmap(bitmap: Bitmap, angle: Float, flip: Boolean): Bitmap {
            // preScale mirrors top to bottom before the rotation is applied; createBitmap sizes
            // the output to the rotated bounds, so 1920x1080 turned 90 degrees gives 1080x1920.
            val matrix = Matrix()
            matrix.postRotate(angle)
            if (flip) {
                matrix.preScale(1f, -1f)
            }
            return Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
        }
    }

}
