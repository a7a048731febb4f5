package ar

/** The photo picker's options of the top screen's AR-type chooser: its media type (1 photos), look, flag and title. */
class ArSettings {
    var type = 0
    var style = ArStyle.BASIC
    var enabled = false
    var label = ""
}
