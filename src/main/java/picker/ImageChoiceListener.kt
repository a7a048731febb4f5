package picker

import media.file.MediaFile

/**
 * Host of the picker's image grid; receives the tapped image.
 */
interface ImageChoiceListener {
    fun onImageChosen(mediaFile: MediaFile)
}
