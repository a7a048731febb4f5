package app.camera

/**
 * The app's merged callback: [kind] picks the role and [target] holds the object it acts on. The
 * listener interfaces of its roles are added by the code that hands it out. Only kind 14 is
 * called back; the other roles hand their users just the target: 4 the doodle pen's controller
 * (TouchDrawingView), 5 the crop tool whose save ends the screen (CropResultCallback), 15 the
 * text overlays of the box touched last (ItemHost.savedCallback) and 16 the status dialog that a
 * swipe dismisses (SwipeDismissEndListener).
 */
open class CameraCallbackHolder(@JvmField val target: Any?, @JvmField val kind: Int) : app.crop.DrawListener,
    colorpicker.ColorPickerListener {
    /** The object the callback acts on, under the name some roles read it by. */
    val owner: Any? get() = target

    /** Kind 14: the AR colour magnifier picked a colour ("#RRGGBB"); its controller hands it on. */
    override fun onColorPicked(hex: String) {
        when (kind) {
            14 -> (target as app.magnifier.MagnifierController).onColorPicked(hex)
            else -> throw IllegalStateException("no colour-picker role for kind $kind")
        }
    }
}
