package ar

/** Options of an AR print picked on the top screen's AR-type chooser. */
class ArSettings {
    /** 1 bubble, 2 doodle, 3 text, 4 background filter, 5 3D model. */
    var type = 0
    var style = ArStyle.BASIC
    var enabled = false
    var label = ""
}
