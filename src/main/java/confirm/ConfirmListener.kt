package confirm

/**
 * The answer to a confirmation dialog.
 */
interface ConfirmListener {
    fun onConfirm()

    fun onCancel()
}
