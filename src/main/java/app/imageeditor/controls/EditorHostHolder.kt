package app.imageeditor.controls

import app.imageeditor.ui.EditorHost

/** A menu that knows the editor hosting it (null while detached). */
interface EditorHostHolder {
    val listener: EditorHost?
}
