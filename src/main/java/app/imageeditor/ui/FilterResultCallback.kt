package app.imageeditor.ui

/** Told when a filter preview image is ready (true) or could not be made (false). */
fun interface FilterResultCallback {
    fun onFilterResult(ready: Boolean)
}
