package app.support

import app.filter.PreviewFilterFragment
import app.imageeditor.ui.FilterResultCallback

/** No filtered image came back (kind 8): the preview keeps its image and the caller is told. */
class CallbackRunnable(
    val fragment: PreviewFilterFragment,
    val callback: FilterResultCallback,
    val kind: Int
) : Runnable {
    override fun run() {
        callback.onFilterResult(false)
    }
}
