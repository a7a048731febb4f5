package app.imageeditor.ui

/**
 * A screen callback chosen by kind. Kind 6: a colour was picked in the AR text editor's colour
 * list; the text takes it. Other areas add their kinds.
 */
class ScreenActionHandler(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?) -> Unit, Runnable {
    override fun invoke(arg: Any?) {
        when (kind) {
            6 -> {
                val panel = target as app.ar.editors.TextEditorPanel
                val color = arg as app.ar.ModelState
                panel.colorOption = color
                panel.useGradient = color.isGradient
                panel.applyTextColor()
            }
            // A frame of the video preview's thumbnail strip is ready (ThumbnailMakerThread).
            3 -> {
                val activity = target as com.elsadex.instaxsquarelink.ui.imagepicker.VideoPreviewActivity
                activity.thumbnails.add(arg!!)
                activity.thumbnailAdapter?.notifyItemInserted(activity.thumbnails.size - 1)
            }
            else -> throw IllegalArgumentException("ScreenActionHandler kind $kind")
        }
    }

    override fun run() {
        throw IllegalArgumentException("ScreenActionHandler kind $kind runs with an argument")
    }
}
