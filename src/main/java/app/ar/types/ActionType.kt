package app.ar.types

/**
 * Edit options of the AR editor. ArEditActionDispatcher branches on the ordinal (2 text input,
 * 11 font, 12 colour, 13 animation, 14 size, 16 alignment), so the order is fixed.
 */
enum class ActionType {
    ADD_IMAGE_MODE,
    BUBBLE_SHAPE_MODE,
    TEXT_INPUT_MODE,
    DOODLE_PEN_COLOR,
    DOODLE_PEN_THICKNESS,
    DOODLE_PEN_TRANSPARENCY,
    DOODLE_ERASER,
    DOODLE_ANIMATION,
    BG_FILTER_MODE,
    THREE_D_MODEL_MODE,
    SKETCH_MODE,
    TEXT_FONT_MODE,
    TEXT_COLOR_MODE,
    TEXT_ANIMATION_MODE,
    TEXT_SIZE_MODE,
    QR_POSITION_MODE,
    TEXT_ALIGNMENT_MODE
}
