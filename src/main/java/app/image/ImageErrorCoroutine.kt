/*
 * Reports a failed image load by logging the exception message, but only when the launcher's
 * status is 4.
 */
package app.image

import android.util.Log

class ImageErrorCoroutine(
    private val target: LoadImageCoroutine,
    private val error : Exception
) {
    fun run() {
        target.requestTarget?.let {
            when (it.status) {
                4 -> Log.i("xxy", "${error.message}: ")
            }
        }
    }


}
