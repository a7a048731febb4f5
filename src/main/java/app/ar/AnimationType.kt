package app.ar

/**
 * Animation of AR text or a doodle. [code] is what the print data stores (1 to 4 for the text
 * animations, 0 for none); the doodle names share the codes of the text ones.
 */
enum class AnimationType(val code: Int) {
    NO_ANIM(0),
    EXPANSION_ANIM(1),
    VIBRATION_ANIM(2),
    FLASHING_ANIM(3),
    TYPE_WRITE_AND_BLINK_ANIM(4),
    PULSE_ANIM(1),
    ZOOM_ANIM(2),
    FADE_ANIM(3);

    val value: Int get() = code
}
