package app.ar.actions

import analytics.ShareTarget
import app.dispatch.BackgroundFilterEditor
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

/**
 * One-argument callback chosen by kind, holding what the call needs ([first], [second]).
 * Kinds 3 and 5 show a consent page in the start-up screen's web view; kind 4 takes the result
 * of the splash screen's dynamic link lookup. Other areas add their kinds.
 */
class ActionLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(arg: Any?) {
        when (kind) {
            // The settings screen's privacy consent dialog.
            2 -> (first as app.dispatch.AnalyticsDialogViews).webView.loadUrl(arg as String)
            // The privacy policy page.
            3 -> (first as bindings.ActivityBinding).webView!!.loadUrl(arg as String)
            // A resolved dynamic link is kept and logged as the start; no link is a normal start.
            4 -> {
                val activity = second as SplashActivity
                val link = (arg as PendingDynamicLinkData?)?.link
                if (link != null) {
                    WeldevikSquareLinkApplication.cachedName = link.toString()
                    activity.navigate(ShareTarget.URL, link.toString())
                } else {
                    activity.navigate(ShareTarget.HOME, null)
                }
                (first as () -> Any?).invoke()
            }
            // The terms of use page.
            5 -> (first as BackgroundFilterEditor).webView!!.loadUrl(arg as String)
            // The AR text editor's animation list: the text takes the picked animation, and the
            // second callback is told.
            9 -> {
                val panel = first as app.ar.editors.TextEditorPanel
                panel.fillStyle = arg as app.ar.AnimItem
                (second as (Any?) -> Any?).invoke(arg)
            }
            // The AR text editor's alignment list: the text takes the picked alignment.
            10 -> {
                val panel = first as app.ar.editors.TextEditorPanel
                val item = arg as app.ar.AlignItem
                panel.borderAlignment = item
                panel.alignmentStyle = item
                val gravity = when (item.type) {
                    app.ar.AlignType.ALIGN_LEFT -> 0x13
                    app.ar.AlignType.ALIGN_CENTER -> 17
                    app.ar.AlignType.ALIGN_RIGHT -> 0x15
                }
                panel.getEditorView()?.findViewById<android.widget.TextView>(com.elsadex.instaxsquarelink.R.id.textView)?.gravity = gravity
                (second as (Any?) -> Any?).invoke(item)
            }
            // The edited text of an AR text box ("_cancelled_" when the input was dismissed).
            11 -> {
                val text = arg as String
                if (text != "_cancelled_") {
                    (second as android.view.View).findViewById<android.widget.TextView>(com.elsadex.instaxsquarelink.R.id.textView)?.text = text
                }
            }
            else -> throw IllegalArgumentException("ActionLambda kind $kind")
        }
    }
}
