package app.common

import app.imageeditor.ui.FilterResultCallback

/**
 * Kind 9: the collage filter screen ([target]) got no filtered image, so [extra] (its
 * FilterResultCallback) is told the preview could not be made.
 */
class ActionRunnable(private val target: Any, private val extra: Any, private val kind: Int) : Runnable {
    override fun run() {
        (extra as FilterResultCallback).onFilterResult(false)
    }
}
