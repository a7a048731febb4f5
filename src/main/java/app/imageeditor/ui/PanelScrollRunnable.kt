package app.imageeditor.ui

/** Scrolls the text panel's list to its selected entry once the new adapter is laid out. */
class PanelScrollRunnable(val panel: TextEditPanel, val kind: Int) : Runnable {
    override fun run() {
        panel.colorRecycler.scrollToPosition(panel.selectedIndex)
    }
}
