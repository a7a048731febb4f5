/*
 * Turns a Throwable into a message shown in the holder's active context: mode 1 shows a short
 * Toast, and any other mode goes through ArSceneHolder.showMessage.
 */
package app.selvatia

import android.widget.Toast
import java.util.function.Function

// Reports the error to the user and returns null.
class ArErrorHandler(
    private val holder: ArSceneHolder,
    val mode: Int
) :
    Function<Throwable, Any?> {
    override fun apply(throwable: Throwable): Any? {
        // Mode 2 and the default branch behave the same.
        return when(mode) {
            1 -> {
                Toast.makeText(
                    holder.active,
                    throwable.getLocalizedMessage()
                    , Toast.LENGTH_SHORT
                ).show()
                null
            }

            2 -> {
                val message =
                    throwable.getLocalizedMessage()
                ArSceneHolder.showMessage(holder.active,message)
                null
            }

            else -> {
                ArSceneHolder.showMessage(holder.active,throwable.getLocalizedMessage())
                null
            }
        }
    }
}
