/*
 * Opens the template fragment's image picker, either right away or, for kind 1, by passing a
 * kind-0 action to `AnimationHelper.startAnimation`; every other kind opens the picker directly.
 */
package app.collage

import app.animation.AnimationHelper

class FragmentAction(
    private val owner: TemplateEditFragment,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                owner.openImagePicker()
            }

            1 -> {
                AnimationHelper.startAnimation(owner.requireContext(), FragmentAction(owner, 0))
            }

            else -> {
                owner.openImagePicker()
            }
        }
    }
}
