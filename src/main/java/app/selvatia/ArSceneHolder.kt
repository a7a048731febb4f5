package app.selvatia

/** The renderer of a scanned print, as its callbacks name it. */
typealias ArSceneHolder = RalneLioRenderer
