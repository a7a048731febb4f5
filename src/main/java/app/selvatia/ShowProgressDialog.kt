package app.selvatia

import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity

class ShowProgressDialog(
    private val activity: ArDataDownloaderActivity,
)
{
    fun show() {
        val alertDialog = activity.progressDialog
        // The guard keeps repeated calls from showing the same dialog twice.
        if (!alertDialog.isShowing) {
            alertDialog.show()
        }
    }
}
