package app.imageeditor.ui

import android.app.AlertDialog
import android.view.View
import app.overlay.IconItem
import app.overlay.IconLayoutManager
import app.print.BaseEditFragment

/**
 * Shared one-argument callback; kind picks what it does with the captured value and the argument.
 * Each area adds the kinds its callers use.
 */
class ActionCallbackDispatcher(
    @JvmField val captured: Any?,
    @JvmField val kind: Int
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (kind) {
            // A deselected icon was touched: it becomes the selected one again.
            7 -> {
                val manager = captured as IconLayoutManager
                val item = arg as IconItem
                manager.deselect()
                IconItem.applySelection(item.view, true)
                manager.selectedItem = item
                manager.bindTouchHandlers(item.view, item.view.findViewById<View>(2131362553), item)
            }
            // The splash screen's permission request answered: start-up goes on.
            8 -> (captured as () -> Any?).invoke()
            // Error code from the push-token lookup, handed to the wrapped callback.
            12 -> (captured as (Any?) -> Unit).invoke(arg)
            // Builder of the editor's processing dialog.
            23 -> {
                val fragment = captured as BaseEditFragment
                val builder = arg as AlertDialog.Builder
                builder.setTitle("")
                builder.setMessage(fragment.getString(com.elsadex.instaxsquarelink.R.string.processing))
                builder.setCancelable(false)
            }
            // An AR template was picked: it is kept, and the photo picker opens once the app may
            // read photos and videos (asked with request code 1001).
            14 -> {
                val activity = captured as com.elsadex.instaxsquarelink.ui.ralnelio.ARTemplateSelectionActivity
                activity.selectedTemplate = arg as app.ralnelio.ArTemplate
                val permissions = if (android.os.Build.VERSION.SDK_INT >= 33) {
                    arrayOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
                } else {
                    arrayOf("android.permission.READ_EXTERNAL_STORAGE")
                }
                if (permissions.all { androidx.core.content.ContextCompat.checkSelfPermission(activity, it) == 0 }) {
                    ActionTask(activity, 9).invoke()
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, 1001)
                }
            }
            // The AR card's renderable is built: the card node shows it.
            16 -> (captured as com.google.ar.sceneform.ux.TransformableNode).renderable =
                arg as com.google.ar.sceneform.rendering.Renderable
            // The icon collection's category tab [arg] was picked: its grid is shown.
            5 -> (captured as com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity).showCategory(arg as Int)
            // The sketch & edit privacy page's localized address [arg] is loaded in its web view.
            6 -> ((captured as com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaPrivacyPolicyActivity)
                .binding.webView as android.webkit.WebView).loadUrl(arg as String)
            // Hands the value on to the wrapped callback.
            17 -> (captured as (Any?) -> Unit).invoke(arg)
            // The permissions asked again after a rationale (PermissionFragment) were answered:
            // true when all were granted, handed to the fragment's result callback.
            13 -> (captured as (Any?) -> Unit).invoke(arg)
            // A decoration's 3D model is loaded in the AR editor: its placer puts it on the card.
            15 -> (captured as app.ralnelio.ModelPlacer).invoke(arg as com.google.ar.sceneform.rendering.Renderable)
            // Builder of the message after a print history entry was deleted: its OK closes the
            // screen that showed the entry.
            1 -> {
                val activity = captured as android.app.Activity
                (arg as AlertDialog.Builder).setMessage(com.elsadex.instaxsquarelink.R.string.completed_string)
                    .setCancelable(false)
                    .setPositiveButton(com.elsadex.instaxsquarelink.R.string.ok_txt) { _, _ -> activity.finish() }
            }
            else -> throw IllegalArgumentException("ActionCallbackDispatcher kind $kind")
        }
    }
}
