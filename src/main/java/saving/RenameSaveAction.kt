package saving

import image.GallerySaver

/**
 * Saves the card under [newFileName] after the user agreed to it, and reports the outcome to
 * [onSaved].
 */
class RenameSaveAction(
    val gallerySaver: GallerySaver,
    val kind: Int,
    val newFileName: String,
    val onSaved: (Any?) -> Any?,
) : () -> Unit {
    override fun invoke() {
        onSaved(gallerySaver.saveAs(newFileName) != null)
    }
}
