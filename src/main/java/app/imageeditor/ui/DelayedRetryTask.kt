package app.imageeditor.ui

/**
 * Next copy of a multi-copy print (kind 0): a stopped printer is initialised again first,
 * otherwise the image is sent once the dialogs are settled.
 */
class DelayedRetryTask(val controller: PrintController, val kind: Int) : Runnable {
    override fun run() {
        if (controller.stopped) {
            controller.initPrinter()
        } else {
            controller.runAfterDismiss(ActionTask(controller, 1))
        }
    }
}
