package listeners

/** Button action of a message dialog: the button closes the dialog, nothing more happens. */
class DialogCallbackListener(@Suppress("UNUSED_PARAMETER") kind: Int) : () -> Unit {
    override fun invoke() = Unit
}
