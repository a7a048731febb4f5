package app.printer

/** The printer status read by PrintStatusTask (remaining prints, battery level in extraBits, ...). */
typealias PrinterInfo = PrinterStatus
