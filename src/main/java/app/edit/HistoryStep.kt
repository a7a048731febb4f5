/*
 * Snapshots the stamp editor's image, color and progress when constructed, and also owns the undo
 * list, which starts with this step. push drops any steps after historyIndex, trims the oldest
 * entry once the list exceeds maxHistory, and appends. apply restores the snapshot using a fresh
 * mutable copy of the image.
 */
package app.edit

import android.graphics.Bitmap
import app.editor2.StampEditor

class HistoryStep(stampEditor: StampEditor) : EditStep {
    val maxHistory = 10

    val history = mutableListOf<EditStep>()

    var historyIndex: Int = 0

    val image: Bitmap = stampEditor.stampImage.let { it.copy(it.config, true) }
    val text: String? = stampEditor.color
    val textSize: Int = stampEditor.progress
    val editor:StampEditor = stampEditor
    init {
        history.add(this)
    }

    override fun apply(stampEditor: StampEditor) {
        stampEditor.progress = textSize
        stampEditor.color = text
        stampEditor.stampImage = image.copy(image.config, true)
        // The transform is not part of the snapshot; it is taken from the editor's current
        // pendingTransform.
        stampEditor.stampTransform = stampEditor.pendingTransform
    }

    override fun getBitmap(): Bitmap {
        return image
    }

    // Drops the steps after the current index, trims the oldest step when full and appends the new one.
    fun push(step: EditStep) {
        if (historyIndex < history.size - 1) {
            for (i in historyIndex + 1 until history.size) {
                history.remove(history.last())
            }
        }
        if (history.size > maxHistory)
            history.removeAt(0)

        history.add(step)
        historyIndex = history.size - 1
    }
}
