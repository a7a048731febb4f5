package app.crop

import android.view.View

/**
 * A layout step of the AR editor's card, run once the views are laid out. Kind 0 (the only one):
 * the QR image on [cardView] takes [width] x [height] px.
 */
class CropAction(
    private val cardView: View,
    private val imageView: View,
    private val width: Int,
    private val height: Int,
    private val kind: Int,
) : Runnable {
    override fun run() {
        val params = imageView.layoutParams
        params.width = width
        params.height = height
        imageView.layoutParams = params
        cardView.requestLayout()
    }
}
