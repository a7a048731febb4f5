package app.imageeditor.ui

/**
 * Kind 1: a font was picked in the AR text editor's font list. The text takes it, and [onApplied]
 * gets the font's index in the list (the order of the ar_font resources).
 */
class EditorCallback(
    @JvmField val target: Any?,
    @JvmField val onApplied: (Any?) -> Any,
    @JvmField val kind: Int
) : (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            1 -> {
                val panel = target as app.ar.editors.TextEditorPanel
                val font = arg as app.ar.FontItem
                val index = font.fontId - com.elsadex.instaxsquarelink.R.font.ar_font_01
                panel.selectedFont = font
                fonts.FontLoader.getFont(panel.activity, font.fontId)?.let { panel.textEditor.setFont(it, index) }
                onApplied.invoke(index)
            }
            else -> throw IllegalArgumentException("EditorCallback kind $kind")
        }
    }
}
