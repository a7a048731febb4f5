package app.imageeditor.ui

/**
 * The correction menu's listener as the bottom menu names it: the zoom (4) and rotation (5)
 * sliders and the text-or-sticker list (0) are OptionSeekListener's.
 */
typealias CorrectionListener = OptionSeekListener
