/*
 * Runs a fragment action chosen by type: LoadPicAction builds a print config with type 3 and
 * starts image selection for a result, and any other value reloads the fragment's image;
 * requireContext throws if the fragment is detached.
 */
package app.simpleprint

import app.imaging.CameraImageHelper

class FragmentActionCallback(private val fragment: SimplePrintFragment, private val type: Int) : (() -> Unit){

    override fun invoke() {

        when(type) {
            LoadPicAction -> {
                val mContext = fragment.requireContext()
                val printConfig = CameraImageHelper.createPrintConfig(mContext, null, 3)
                CameraImageHelper.startImageSelectionForResult(fragment, printConfig)
            }
            else -> {
                val f = fragment
                f.reloadImage()
            }
        }
    }

    companion object {
        const val LoadPicAction: Int = 0
        const val ReCropAction: Int = 1
    }
}
