package app.ar

/**
 * A background filter choice of the AR editor: its icon and filter. The filter's [Type.code] is
 * what the print data stores and the scanner applies (FrameBitmapProcessor: 0 monochrome, 1 sepia,
 * 2 to 5 the frame overlays).
 */
class BackgroundFilterItem(val id: Int, val type: Type) {
    enum class Type(val code: Int) {
        MONOCHROME(0),
        SEPIA(1),
        FRAME_2(2),
        FRAME_3(3),
        FRAME_4(4),
        FRAME_5(5)
    }
}
