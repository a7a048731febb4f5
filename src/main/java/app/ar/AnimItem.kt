package app.ar

/** An animation choice of the AR editor: its icon ([id]) and animation. */
class AnimItem(var id: Int = 0, var type: AnimationType = AnimationType.NO_ANIM) {
    val animType: AnimationType get() = type
    val option: AnimationType get() = type
    val animation: Int get() = id
    val backgroundRes: Int get() = id
}
