package app.imageeditor.ui

/** The correction menu, as its mode buttons and animations name it. */
typealias EditModeController = ImageCorrectionMenu

/** Dims a pressed view; the menus' touch feedback. */
typealias TouchDimListener = AlphaTouchListener

/** Dims a pressed option of the text menu. */
typealias ScaleAnimationListener = AlphaTouchListener

/** The speech bubble text dialog applies its text (MultiActionTask kind 0). */
typealias DialogTextApplyAction = MultiActionTask
