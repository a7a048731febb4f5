package app.imageeditor.ui

/** The colour panels name ColorTargetType so. */
typealias ColorKind = ColorTargetType
