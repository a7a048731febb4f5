package app.dialog

import app.functions.DialogAction

/** Runs a dialog's [action] when its button is pressed. */
class ActionInvoker(@Suppress("UNUSED_PARAMETER") kind: Int, private val action: DialogAction) : () -> Unit {
    override fun invoke() {
        action()
    }
}
