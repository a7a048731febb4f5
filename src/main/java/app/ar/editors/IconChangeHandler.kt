/*
 * Reacts to a pick in the foreground icon list. It casts the arguments to the chosen FgIconEntity
 * and its position, switches the editor from the picker and menus to the edit view, replaces the
 * selected icon with a new one, and remembers it. A null iconPath or wrong argument types throw.
 */
package app.ar.editors

import android.view.View
import app.ralnelio.ArEditActionDispatcher
import app.db.entity.FgIconEntity
import functions.BlockFunction

internal class IconChangeHandler(val owner: RalneLioOverlay, val iconSize: Int, val onLoaded: ArEditActionDispatcher) : BlockFunction {
    override fun invoke(model: Any?, value: Any?): Any? {
        val iconObj = model as FgIconEntity
        val position = value as Int
        owner.binding.iconPickerLayout.visibility = View.GONE
        val binding = owner.binding
        binding.mainMenuLayout.visibility = View.GONE
        binding.editDoneLayout.visibility = View.VISIBLE
        binding.toolMenuLayout.visibility = View.GONE
        binding.editorLayout.visibility = View.VISIBLE
        owner.fgIconEditor.removeSelected()

        val iconlayout = owner.fgIconEditor.addIcon(iconObj.iconPath!!, 4, position, iconSize)
        owner.currentIcon = iconlayout
        onLoaded.invoke(iconlayout)
        owner.fgIconEditor.clearSelectionStyles()
        owner.lastSize = position
        owner.lastEntity = iconObj
        return Unit
    }
}
