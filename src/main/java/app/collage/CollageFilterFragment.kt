package app.collage

import android.net.Uri
import androidx.fragment.app.Fragment

/** A collage cell's filter preview; filteredUri is the last rendered image. */
open class CollageFilterFragment : Fragment() {
    var filteredUri: Uri? = null
}
