package app.model

/**
 * What an AR or network print shares: the server uid of its data, the device that made it, the
 * printer's name and colour, and the short link printed as QR code (in colour colorArgb).
 */
class PrintShareInfo {
    var uid: String? = null
    var label: String? = null
    var printerName: String? = null
    var printerColor: String? = null
    var shortLinkUrl: String = ""
    var colorArgb: Int = 0
}
