package app.ralnelio

import android.app.Activity
import android.widget.Toast
import java.util.function.Function

/**
 * A renderable of the AR edit screen failed to build (kind 0: a 3D model, kind 1: the AR card): the
 * reason is shown briefly and the chain ends with null.
 */
class ArExceptionHandler(private val activity: Activity, private val kind: Int) : Function<Throwable, Void?> {
    override fun apply(throwable: Throwable): Void? {
        Toast.makeText(activity, throwable.localizedMessage, Toast.LENGTH_SHORT).show()
        return null
    }
}
