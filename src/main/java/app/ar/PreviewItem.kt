package app.ar

/** A QR position choice of the AR editor: its icon and position. */
class PreviewItem(val iconRes: Int, val qrPosition: QrPosition) {
    val position: QrPosition get() = qrPosition
}
