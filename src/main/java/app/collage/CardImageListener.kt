package app.collage

import android.view.View

/** A tap on the template card's photo (kind 0) or on its empty place (kind 1) picks a photo. */
class CardImageListener(private val owner: TemplateEditFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.requestPermissionAndPick()
    }
}
