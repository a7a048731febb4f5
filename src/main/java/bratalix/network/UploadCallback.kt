package bratalix.network

import app.crop.DispatchAction

/**
 * Runs when an AR print's AR-type image has been uploaded (after the reference image): hands on
 * to the flow's next [action]. Kind 0 comes from the upload-URL response (CallbackHandler kind 6),
 * kind 1 from the reference-image upload chain (MultiActionTask); both continue the same way.
 */
class UploadCallback(private val action: DispatchAction, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = action.invoke()
}
