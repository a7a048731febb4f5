package app.filter

import android.net.Uri
import androidx.fragment.app.Fragment

/** A fragment showing a filtered preview; filteredUri is the last rendered image. */
open class PreviewFilterFragment : Fragment() {
    var filteredUri: Uri? = null
}
