package app.printer

/** Body colour number reported by the printer. */
class PrinterColorEvent(val color: Int)
