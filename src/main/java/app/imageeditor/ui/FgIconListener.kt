package app.imageeditor.ui

/** Listener of the sticker choice of the correction menu. */
interface FgIconListener
