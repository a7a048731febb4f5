package app.gesture

/** What a zoomable image view is doing with the current gesture. */
enum class ScaleState {
    NONE,
    DRAG,
    ZOOM,
    FLING,
    ANIMATE_ZOOM
}
