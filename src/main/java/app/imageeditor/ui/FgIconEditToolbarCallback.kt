package app.imageeditor.ui

/** Host of FgIconEditFragment. */
interface FgIconEditToolbarCallback
