package app.ar.editors

import app.databinding.ArEditBinding

/**
 * Runs once the AR card is laid out: centres the static preview image on the card horizontally and
 * puts its centre [offset] of the card's height down from the card's top.
 */
class CardLayoutCallback(private val binding: ArEditBinding, private val offset: Float) : () -> Any? {
    override fun invoke(): Any? {
        val card = binding.cardView
        val image = binding.previewImage
        image.x = card.x + card.measuredWidth / 2f - image.layoutParams.width / 2f
        image.y = card.y + card.cardView.y + offset * card.cardView.measuredHeight - image.layoutParams.height / 2f
        return Unit
    }
}
