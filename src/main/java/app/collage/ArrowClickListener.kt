package app.collage

import app.crop.CropControls
import app.crop.FilterCallback
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

/**
 * Listener of the template card's image: its load result (a failed load drops the source) and
 * its rotation and zoom values, which the editor's sliders follow.
 */
class ArrowClickListener(private val owner: TemplateEditFragment) : CropControls, FilterCallback {
    override fun onLoadFinished(success: Boolean) {
        if (success) {
            owner.loadedUri = owner.sourceUri
        } else {
            owner.sourceUri = null
        }
    }

    override fun updateRotation(value: Int) {
        (owner.listener as ImageEditorActivity?)?.setContrastProgress(value)
    }

    override fun updateScaling(value: Int) {
        (owner.listener as ImageEditorActivity?)?.setFilterIntensity(value)
    }
}
