package imagepicker.ui

import media.file.MediaFile
import picker.ImageChoiceListener

/**
 * Host of the moments grid. A tapped image is picked the same way as one from an album grid.
 */
interface ImageSelectionListener : ImageChoiceListener {
    fun onImageSelected(mediaFile: MediaFile) {
        onImageChosen(mediaFile)
    }
}
