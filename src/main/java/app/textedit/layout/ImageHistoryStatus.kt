package app.textedit.layout

/** The speech bubble editor, as the bubble touch handlers name it. */
typealias ImageHistoryStatus = SpeechBubbleEditor
