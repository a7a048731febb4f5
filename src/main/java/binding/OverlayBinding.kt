package binding

/** The text overlay being resized or rotated; [owner] is its TextOverlayManager. */
class OverlayBinding(val owner: Any)
