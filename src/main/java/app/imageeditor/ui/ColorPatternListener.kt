package app.imageeditor.ui

/**
 * Runs once an LED pattern has been set. Kind 15 follows the "button click" pattern after a
 * finished print, where nothing else is left to do.
 */
class ColorPatternListener(val kind: Int) : Function0<Unit> {
    override fun invoke() {
    }
}
