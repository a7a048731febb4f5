/*
 * Runnable that sets the given ImageView to VISIBLE when run; every kind value leads to the same
 * call.
 */
package app.ralnelio

import android.view.View
import android.widget.ImageView

class VisibilityRunnable(private val view: ImageView, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                view.setVisibility(View.VISIBLE)
            }

            1 -> {
                view.setVisibility(View.VISIBLE)
            }

            else -> {
                view.setVisibility(View.VISIBLE)
            }
        }
    }

}
