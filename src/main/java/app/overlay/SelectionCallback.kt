package app.overlay

import android.view.View

/**
 * Events of the icon (sticker) layer that IconLayoutManager and its touch handlers report to the
 * editor.
 */
interface SelectionCallback {
    fun onFgIconSelected(iconContainer: IconItem)

    fun showConfirmDialog(deletedView: View)

    fun onEditorDismissed()

    fun updateSeekBarFromWidth(root: View)

    fun syncRotationSeekBar(root: View)

    fun onIconSelected(icon: IconItem) = onFgIconSelected(icon)

    fun onSizeChanged(root: View) = updateSeekBarFromWidth(root)

    fun beforeResize(root: View) {}

    fun afterResize(root: View) = syncRotationSeekBar(root)

    fun onItemRemoved() = onEditorDismissed()
}
