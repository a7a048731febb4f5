/*
 * Forwards an integer index from the edit-mode controller to the hosting ImageEditorActivity,
 * which passes it to its print fragment and stores it as borderMode. Both kinds behave the same.
 */
package app.imageeditor.ui

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class IntCallback(val owner: EditModeController, val kind: Int) : (Int) -> Any? {

    override fun invoke(p1: Int): Any? {
        when (kind)
        {
            // Nothing happens when the fragment's callback is null; otherwise the fragment is told
            // first and borderMode is assigned after.
            0 -> {
                (owner.callback.fragment as BottomMenuFragment).callback?.also {
                    (it as ImageEditorActivity).apply {
                        printFragment.onIndexChanged(p1)
                        borderMode = p1
                    }
                }
            }
            else -> {
                (owner.callback.fragment as BottomMenuFragment).callback?.also {
                    (it as ImageEditorActivity).apply {
                        printFragment.onIndexChanged(p1)
                        borderMode = p1
                    }
                }
            }
        }
        return Unit
    }
}
