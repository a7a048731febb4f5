package app.jalnetec.state

import android.graphics.Typeface
import androidx.core.provider.FontsContractCompat
import app.camera.net.CameraThreadHandler

/** When one text-editor font is downloaded, or fails, the loader goes on with the next one. */
class FontCallbackAdapter(val loader: CameraThreadHandler) : FontsContractCompat.FontRequestCallback() {
    override fun onTypefaceRetrieved(typeface: Typeface) {
        loader.nextFontFamily()
    }

    override fun onTypefaceRequestFailed(reason: Int) {
        loader.nextFontFamily()
    }
}
