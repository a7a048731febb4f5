/*
 * Reacts to checkbox changes. The mode sets how the untyped target is read. Mode 0 treats it as
 * the privacy policy activity and ties its action button to the check state. Mode 1 treats it as a
 * shared boolean box that the owner reads later. Any other mode throws.
 */
package app.midenia

import android.widget.Button
import android.widget.CompoundButton
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaPrivacyPolicyActivity
import kotlin.jvm.internal.Ref

class ToggleCheckedListener(
    val target: Any?, val mode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(mode) {
            0 -> {
                val INITIAL_VALUE = MideNiaPrivacyPolicyActivity.INITIAL_VALUE
                // The casts throw ClassCastException if the target is not that activity or the
                // binding view is not a Button.
                val actionButton = (target as MideNiaPrivacyPolicyActivity).binding.dispatchSubtitle as Button
                actionButton.isEnabled = isChecked
                // Unchecked means disabled and drawn at 30% opacity, and checked restores full
                // opacity.
                actionButton.alpha = if (!isChecked) 0.3f else 1.0f
            }
            1 -> (target as Ref.BooleanRef).element = isChecked
            else -> throw IllegalArgumentException("ToggleCheckedListener mode $mode")
        }
    }
}
