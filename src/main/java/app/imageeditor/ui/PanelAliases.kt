package app.imageeditor.ui

/** The text colour panel, under the name its menus give it. */
typealias ColorEditorOwner = TextEditPanel

/** The rotate/scale and HSBA slider part of the text panel. */
typealias SeekbarPanel = ColorPanelController

/** Picked value (alignment or colour) of the text panel. */
typealias PanelValueCallback = TextStyleCallback

/** Slider values were pushed back to the text panel. */
typealias PanelUpdateCallback = NoArgCallback

/** Told when the text panel changes something, so the menu can close its mode. */
typealias PanelListener = () -> Unit

/** Offsets of the sliding editor panels. */
object PanelMetrics {
    /** How far a closed panel sits below its open place. */
    val hiddenOffset: Int
        get() = BottomMenuFragment.hiddenOffset
}
