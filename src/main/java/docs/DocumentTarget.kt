package docs

import android.app.Activity
import android.net.Uri

/**
 * A document created in a folder the user picked, to be written through the activity's content
 * resolver.
 */
class DocumentTarget(val uri: Uri, val activity: Activity)
