package actions

import ar.ArSettings
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

/**
 * Kind 6: the top screen's AR type chooser. The chosen entry (0 bubble .. 4 3D model) becomes the
 * settings' type, then AR print starts as from the AR button.
 */
class ArTypeHandler(private val activity: TopScreenActivity, private val settings: ArSettings, private val kind: Int) : (Int) -> Unit {
    override fun invoke(which: Int) {
        settings.type = which + 1
        activity.openRalneLio()
    }
}
