package app.imageeditor.ui

/** Host of EditBottomMenuFragment. */
interface BottomMenuCallback {
    /** The clear option of the text menu. */
    fun onDeleteImage()
}
