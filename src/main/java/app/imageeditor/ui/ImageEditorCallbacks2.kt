/*
 * One two-argument callback whose kind selects among four handlers, each casting owner, callback
 * and both arguments to the types that case expects, so a mismatched pairing fails with
 * ClassCastException. Kind 0 stores a network-print password and continues, kind 1 applies a
 * FrameModel and size to a TextEditorPanel, kind 2 attaches the chosen entry to a RalneLioOverlay,
 * and any other kind handles a permission result. Every case returns Unit.
 */
package app.imageeditor.ui

import android.app.AlertDialog
import android.app.Dialog
import android.location.LocationManager
import android.os.Build
import android.view.View
import app.ar.ArThreeDimenEntry
import app.ar.FrameModel
import app.ar.QrPosition
import app.ar.editors.RalneLioOverlay
import app.ar.editors.TextEditorPanel
import app.editor.WeldevikError2
import app.location.LocationPermissionHelper2
import app.preview.ClickAction
import app.print.BaseScreenActivity
import app.animation.AnimationHelper
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity

class ImageEditorCallbacks2(
    val owner: Any,
    val callback: Function<*>,
    val kind: Int
) : Function2<Any, Any, Any> {

    override operator fun invoke(p1: Any, p2: Any): Any {
        return when (kind) {
            0 -> {
                val password = p1 as String
                val dialog = p2 as Dialog
                // The dialog closes before the password is stored and the follow-up callback runs.
                dialog.dismiss()
                val activity = owner as ImageEditorActivity
                activity.networkPrintPassword = password
                (callback as Function0<*>).invoke()
                Unit
            }
            1 -> {
                val fontModel = p1 as FrameModel
                val fontSize = p2 as Int
                val panel = owner as TextEditorPanel
                panel.outlineStyle = fontModel
                panel.topMargin = fontSize
                val typeface = fontModel.loadTypeface(panel.activity)
                // When loadTypeface returns null the editor's font stays as it was, but
                // outlineStyle, topMargin and the setter callback are still updated.
                if (typeface != null) {
                    panel.textEditor.setFont(typeface, fontSize)
                }
                val setter = callback as WeldevikError2
                setter.invoke(fontSize)
                Unit
            }
            2 -> {
                val entry = p1 as ArThreeDimenEntry
                val pos = p2 as Int
                val overlay = owner as RalneLioOverlay
                overlay.binding.selectedFrameView.visibility = View.VISIBLE
                overlay.binding.noFrameView.visibility = View.GONE
                overlay.binding.frameOptionsView.visibility = View.VISIBLE
                overlay.selectedFrame = entry
                // An overlay with no stored qrPosition attaches the frame at BOTTOM_RIGHT.
                val qrPos = overlay.qrPosition ?: QrPosition.BOTTOM_RIGHT
                overlay.attachFrame(entry.modelType, qrPos, true)
                overlay.stickerIndex = pos
                (callback as WeldevikError2).invoke(pos)
                Unit
            }
            else -> {
                val onResult = p1 as Boolean
                val activity = owner as BaseScreenActivity
                if (onResult) {
                    val api = Build.VERSION.SDK_INT
                    val onGranted = callback as Function0<*>
                    // From API 31 the location-service check is skipped and onGranted runs
                    // directly; API 28 to 30 use isLocationEnabled, and older versions accept
                    // either the network or the GPS provider.
                    if (api < 31) {
                        val locationManager = activity.getSystemService("location") as LocationManager
                        val locationEnabled = if (api >= 28) {
                            locationManager.isLocationEnabled
                        } else {
                            locationManager.isProviderEnabled("network") ||
                                locationManager.isProviderEnabled("gps")
                        }
                        // With location off, a non-cancelable dialog is shown whose OK button
                        // hands onGranted to LocationPermissionHelper2 through ClickAction, and
                        // onGranted is not called here.
                        if (!locationEnabled) {
                            val retry = LocationPermissionHelper2(6, onGranted)
                            val builder = AlertDialog.Builder(activity)
                            builder.setMessage(activity.getString(R.string.location_service_disabled))
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, ClickAction(retry, 5))
                            if (activity is SplashActivity) {
                                builder.setCancelable(false)
                            }
                            builder.show()
                            return Unit
                        }
                    }
                    onGranted.invoke()
                } else {
                    // On a denied permission the granted callback never runs.
                    AnimationHelper.onPermissionDenied(activity)
                }
                Unit
            }
        }
    }
}
