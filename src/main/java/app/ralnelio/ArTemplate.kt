package app.ralnelio

import app.jalnetec.display.PrintContentType

/** A row of the AR template list: its title, the AR content it makes and its icon. */
class ArTemplate(val title: String, val displayType: PrintContentType, val iconRes: Int)
