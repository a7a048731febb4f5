/*
 * Applies one fixed configuration step, chosen by kind, to a builder or value passed in, so
 * callers can supply it wherever a one-argument callback is expected. The dialog builder kinds set
 * a message, and kind 11 also sets an empty title and a dismiss button; kinds 12 and 14 set the
 * remote config minimum fetch interval. Each branch casts its argument first, so a value of the
 * wrong type throws ClassCastException. Kind 20 returns the cast argument itself, and every other
 * branch returns Unit.
 */
package app.imageeditor.ui

import android.app.AlertDialog
import android.app.Dialog
import com.elsadex.instaxsquarelink.R
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.ViewRenderable
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import app.device.connection.DismissClickListener

/**
 * The kind is fixed at construction: EditorCompletionTask passes 3 and EditorDialogAction passes 2
 * when calling DialogUtils.showMessageDialog.
 */
class DialogConfigurer(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val editor = arg as Int
                Unit
            }
            1 -> {
                val dialog = arg as Dialog
                Unit
            }
            2 -> {
                val dialog = arg as Dialog
                Unit
            }
            3 -> {
                val dialog = arg as Dialog
                Unit
            }
            4 -> {
                val dialog = arg as Dialog
                Unit
            }
            5 -> {
                val dialog = arg as Dialog
                Unit
            }
            6 -> {
                val allowed = arg as Boolean
                Unit
            }
            7 -> {
                val builder = arg as AlertDialog.Builder
                // Kinds 7, 8 and 9 all set the same delete-confirmation message.
                builder.setMessage(R.string.print_confirm_delete)
                Unit
            }
            8 -> {
                val builder2 = arg as AlertDialog.Builder
                builder2.setMessage(R.string.print_confirm_delete)
                Unit
            }
            9 -> {
                val builder3 = arg as AlertDialog.Builder
                builder3.setMessage(R.string.print_confirm_delete)
                Unit
            }
            10 -> {
                // only a null argument is accepted here
                if (arg != null) {
                    throw ClassCastException()
                }
                Unit
            }
            11 -> {
                val builder4 = arg as AlertDialog.Builder
                // The title is set to an empty string, and the positive button with
                // DismissClickListener(0) is the only button added.
                builder4.setTitle("")
                    .setMessage(R.string.ble_relaunch_value)
                    .setPositiveButton(R.string.alert_dismiss, DismissClickListener(0))
                Unit
            }
            12 -> {
                val builder5 = arg as FirebaseRemoteConfigSettings.Builder
                // 3600 seconds means remote config values fetched less than an hour ago are served
                // again instead of being fetched anew.
                builder5.setMinimumFetchIntervalInSeconds(3600L)
                Unit
            }
            13 -> {
                val builder6 = arg as AlertDialog.Builder
                builder6.setMessage((R.string.back_screen_camera_permission_app_desc_cg))
                Unit
            }
            14 -> {
                val builder7 = arg as FirebaseRemoteConfigSettings.Builder
                // Zero allows a fetch on every request, unlike the one-hour interval of kind 12.
                builder7.setMinimumFetchIntervalInSeconds(0L)
                Unit
            }
            15 -> {
                val value = arg as Int?
                Unit
            }
            16 -> {
                val builder = arg as AlertDialog.Builder
                Unit
            }
            17 -> {
                val builder = arg as AlertDialog.Builder
                Unit
            }
            18 -> {
                val builder = arg as AlertDialog.Builder
                Unit
            }
            19 -> {
                val builder = arg as AlertDialog.Builder
                Unit
            }
            20 -> {
                // Unlike every other branch, this block ends with the cast, so the ModelRenderable
                // or null becomes the return value.
                arg as ModelRenderable?
            }
            21 -> {
                val path = arg as String
                Unit
            }
            22 -> {
                val text = arg as String
                Unit
            }
            23 -> {
                val enlargeScreen = arg as Boolean
                Unit
            }
            24 -> {
                arg as ViewRenderable?
                Unit
            }
            else -> {
                // Any kind outside 0 to 24, negative ones included, lands here and only checks the
                // argument type.
                arg as ModelRenderable?
                Unit
            }
        }
    }
}
