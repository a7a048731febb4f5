/*
 * Maps each QrPosition value to one arrow ImageView inside the given view by resource id; the when
 * is exhaustive, so adding a QrPosition value breaks compilation until it is mapped.
 */
package app.ralnelio

import android.view.View
import android.widget.ImageView

import app.ar.QrPosition

object ArrowViewFinder {

    fun findArrowView(view: View, position: QrPosition): ImageView {
        return when (position) {
            QrPosition.BOTTOM -> view.findViewById(2131362882)
            QrPosition.TOP -> view.findViewById(2131362883)
            QrPosition.LEFT -> view.findViewById(2131362880)
            QrPosition.RIGHT -> view.findViewById(2131362879)
            QrPosition.NONE -> view.findViewById(2131362881)
        }
    }

}
