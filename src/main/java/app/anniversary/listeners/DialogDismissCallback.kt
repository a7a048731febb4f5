package app.anniversary.listeners

/** Dialog button action that only closes the dialog (the button closes it before running this). */
class DialogDismissCallback(@Suppress("UNUSED_PARAMETER") kind: Int) : () -> Unit {
    override fun invoke() = Unit
}

/** Cancel action of the anniversary delete confirmation: closing the dialog is all. */
typealias ClickAction = DialogDismissCallback
