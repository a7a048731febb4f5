package decoration

/** The decorations as the AR scanner names them. */
typealias ArPrintDecorationType = DecorationType
